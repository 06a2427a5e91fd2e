/*
 * Shows one zoomable document page as a bitmap in a PhotoView, with scale limited to between 1x
 * and 4x. setData stores the page URL and derives a per-document cache directory on external
 * storage. load then shows the bitmap already held in memory if there is one. Otherwise a
 * DocumentLoader reads a cache file named from the MD5 of the URL without its query, and downloads
 * the image in an AsyncTask when that file gives no bitmap. A downloaded bitmap is written back to
 * the cache file as JPEG before it is handed to the page. Taps and scale changes go to the page
 * listener, and recycle releases the bitmap.
 */
package net.privirex.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.privirex.res.AppResources;
import net.privirex.utils.ImageUtil;
import net.privirex.utils.Md5Util;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 文档页面.
 */
public class ResDocumentPage extends LinearLayout {

    private PhotoView photoView;
    private PhotoViewAttacher photoAttacher;
    private ProgressBar progressBar;
    /**
     * Stored by setData; within this class the id is used only to build the cache directory path.
     */
    private int documentId;
    private String documentPath;
    private String resourceDir;
    private OnPageListener pageListener;
    /**
     * The bitmap last shown. load reuses it while it is not recycled, and recycle clears it.
     */
    private Bitmap cachedBitmap;

    public ResDocumentPage(Context context) {
        this(context, null);
    }

    public ResDocumentPage(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(AppResources.Layout.view_document_page, this, true);

        progressBar = (ProgressBar) view.findViewById(AppResources.Id.progressBar);
        photoView =(PhotoView) view.findViewById(AppResources.Id.photoView);
        photoAttacher = new PhotoViewAttacher(photoView);
        // With a minimum scale of 1, the page can be zoomed in up to four times but never shrunk
        // below its fitted size.
        photoAttacher.setMinimumScale(1.0f);
        photoAttacher.setMaximumScale(4.0f);

        photoAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if(pageListener != null) {
                    pageListener.onClick(ResDocumentPage.this);
                }
            }
        });

        photoAttacher.setOnScaleChangeListener(new PhotoViewAttacher.OnScaleChangeListener() {
            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                if(pageListener != null) {
                    pageListener.onScale(ResDocumentPage.this, scaleFactor);
                }
            }
        });
    }

    public void load() {
        //重用cachedBitmap
        if(cachedBitmap != null && !cachedBitmap.isRecycled()) {
            photoView.setImageBitmap(cachedBitmap);
            progressBar.setVisibility(GONE);
            return;
        }

        // Each call makes a new loader. The callback runs either inside loadBitmap, when the cache
        // file decodes, or later on the main thread after a download.
        DocumentLoader loader = new DocumentLoader(getContext());
        loader.loadBitmap(documentPath, resourceDir, new BitmapCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                // When the result is null the progress bar stays visible and no image is set.
                if(bitmap != null) {
                    cachedBitmap = bitmap;
                    photoView.setImageBitmap(cachedBitmap);
                    progressBar.setVisibility(GONE);
                }

            }
        });
    }

    /**
     * 回收位图资源
     */
    public void recycle() {
        // Once the field is cleared, the next load goes through the loader, which can read the
        // cache file again.
        if(cachedBitmap != null){
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        photoView.setImageBitmap(null);
    }

    public void setData(int documentId, String documentPath) {
        this.documentId = documentId;
        this.documentPath = documentPath;
        //取资源来源的本地目录.
        Context context = getContext();
        // The path is relative to the external storage root, one directory per document. For
        // example, package net.privirex and id 12 give "/net.privirex/res/doc/12/". setData must
        // come before load().
        resourceDir = "/" + context.getPackageName() + "/res/doc/" + documentId + "/";
    }

    public void setOnPageListener(OnPageListener listener) {
        this.pageListener = listener;
    }

    //////////////////////////////////////////////////////////////////////////////
    private static class DocumentLoader {
        private Context context;
        private String cacheFileName;
        private String cacheDir;
        private String url;
        private BitmapCallback callback;

        public DocumentLoader(Context context) {
            this.context = context;
        }

        public void loadBitmap(String url, String cacheDir, BitmapCallback callback) {
            this.url = url;
            this.cacheDir = cacheDir;
            this.callback = callback;
            //取缓存文件名.
            int pos = url.indexOf('?');
            if (pos > 0) {
                String name = url.substring(0, pos);
                cacheFileName = Md5Util.md5(name) + ".dat";
            } else {
                cacheFileName = Md5Util.md5(url) + ".dat";
            }
            //读取缓存文件
            Bitmap bitmap = null;
            //被SD卡、且取“图片缓存文件”
            boolean sdcardExists = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (sdcardExists) {
                // The cache directory begins and ends with a slash, so plain concatenation gives
                // storage root, then directory, then file name.
                String cacheFilePath = Environment.getExternalStorageDirectory() + cacheDir + cacheFileName;
                bitmap = ImageUtil.decodeFile(cacheFilePath);
                // When the cache file decodes, the callback gets the bitmap straight away and no
                // download starts.
                if (bitmap != null && callback != null) {
                    callback.onLoaded(bitmap);
                }
            }
            // Also reached when external storage is not mounted; in that case every page is
            // downloaded and nothing is cached.
            if (bitmap == null) {
                //开始执行异步线程
                new BitmapDownloadTask(this).execute(new String[]{url});
            }
        }

        /** 异步方式加载图片. */
        private class BitmapDownloadTask extends AsyncTask {

            /**
             * The loader whose url, cache paths and callback this task uses.
             */
            private DocumentLoader loader;

            public BitmapDownloadTask(DocumentLoader loader) {
                this.loader = loader;
            }

            /** Doin里执行。自动在新线程处理这里的逻辑。 */
            @Override
            protected Object doInBackground(Object[] params) {
                return downloadBitmap((String[]) params);
            }

            /**
             * Fetches the loader's url field. A status other than 200, or any exception, gives
             * null.
             */
            protected Bitmap downloadBitmap(String... urls) {
                DefaultHttpClient client = new DefaultHttpClient();
                Log.i("emaiauto",url);
                HttpGet get = new HttpGet(url);
                try {
                    HttpResponse response = client.execute(get);
                    StatusLine status = response.getStatusLine();
                    int statusCode = status.getStatusCode();
                    if (HttpStatus.SC_OK != statusCode) {
                        return null;
                    }
                    return ImageUtil.decodeStream(response.getEntity().getContent());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // A return expression is evaluated before finally runs, so the stream is fully
                    // decoded before the connection manager shuts down; the early null return is
                    // covered by this as well.
                    client.getConnectionManager().shutdown();
                }
                return null;
            }

            /** Doin之后自动被调用，这里处理的逻辑会在主线程执行。 */
            @Override
            protected void onPostExecute(Object result) {
                // onPostExecute runs on the main thread, so saving the file and calling back both
                // happen there.
                onBitmapLoaded((Bitmap) result);
            }

            protected void onBitmapLoaded(Bitmap bitmap) {
                loader.saveBitmap(bitmap);
            }
        }

        /**
         * A null bitmap skips the save but is still passed to the callback.
         */
        private void saveBitmap(Bitmap bitmap) {
            if (bitmap != null) {
                //保存到缓存文件
                boolean sdcardExists = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                if (sdcardExists) {
                    String path = Environment.getExternalStorageDirectory() + cacheDir;
                    File dir = new File(path);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // Any existing file with the same name is deleted and created again, so the
                    // cache holds the latest download.
                    File file = new File(path + cacheFileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    try {
                        file.createNewFile();
                        FileOutputStream outputStream = new FileOutputStream(file);
                        // The copy is saved as JPEG at quality 100 whatever the source format was;
                        // JPEG stores no transparency.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        outputStream.flush();
                        outputStream.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The callback runs after the write attempt, whether or not the write succeeded.
            if (callback != null) {
                callback.onLoaded(bitmap);
            }
        }
    }


    //////////////////////////////////////////////////////////////////////////////
    private interface BitmapCallback {
        public void onLoaded(Bitmap bitmap);
    }

    //////////////////////////////////////////////////////////////////////////////
    public interface OnPageListener {
        public void onClick(ResDocumentPage page);
        public void onScale(ResDocumentPage page, float factor);
    }

}
