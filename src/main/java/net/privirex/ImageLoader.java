/*
 * Loads a bitmap for one URL at a time: it tries a file cache on external storage first and
 * otherwise downloads over HTTP on an AsyncTask. loadImage stores the URL and listener in fields
 * that the download task, the Handler and saveBitmap all read later. A second call before a
 * download ends therefore replaces the URL and listener that download uses. A finished download is
 * written to the cache as the URL's md5 plus ".dat" under the external storage directory and
 * getCachePath, then handed to the listener. Size reports go from the worker thread to the
 * Handler, so the listener receives them on the thread that created the loader.
 */
package net.privirex;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import net.privirex.utils.ImageUtil;
import net.privirex.utils.Md5Util;
import net.privirex.utils.StringUtil;

public class ImageLoader {    
        
    private ImageLoadListener listener;
    private Context context;
    private String imageUrl;
    private String cachePath;

    /**
     * Only onImageLoaded must be implemented; onSize and onProgress default to no-ops.
     */
    public static abstract class ImageLoadListener {
        public abstract void onImageLoaded(Bitmap bitmap);
        public void onSize(int width, int height) {}
        public void onProgress(int percent){}
    }
    
    private boolean reportProgress = false; // whether report download progress
    
    public ImageLoader(Context context){
        this.context = context;
    }
    
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates the ImageLoader, and that thread must have one.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
            // The message carries the image_size header text, split on a comma into width then
            // height. For example "640,480" gives onSize(640, 480). A value with no comma or with
            // non-digits throws here on the handler thread.
            case 1: // size
                if (listener != null) {
                    String[] vals = ((String)msg.obj).split(",");
                    int width = Integer.parseInt(vals[0]);
                    int height = Integer.parseInt(vals[1]);
                    listener.onSize(width, height);
                }
                break;
            case 2: // progress
                if (listener != null) {
                    int progress = (Integer)msg.obj;
                    listener.onProgress(progress);
                }
                break;                
            default:
                break;
            }
        }
    };

    /**
     * Called from onPostExecute on the main thread, so the file is written there. The listener is
     * notified even when bitmap is null or storage is unmounted, and null means the download
     * failed.
     */
    private void saveBitmap(Bitmap bitmap) {
        if (bitmap != null){
            // save image to sdcard
            if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
                String path = Environment.getExternalStorageDirectory() + getCachePath();
                File folder = new File(path);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                // Uses the same md5-of-URL name that loadImage looks up, hashed from the current
                // imageUrl. An existing file is deleted first so the new image replaces it.
                File file = new File(path + String.format("%s.dat", Md5Util.md5(imageUrl)));
                if (file.exists()) {
                    file.delete();
                }
                try {
                    // The format follows the text after the last dot of the whole URL. "a/b.png"
                    // saves as PNG. "a/b.jpg", "a/b.png?v=2" (extension "png?v=2") and a URL with
                    // no dot all save as JPEG.
                    int dotIndex = imageUrl.lastIndexOf(".");
                    String extname = dotIndex > 0 ? imageUrl.substring(dotIndex+1) : "";
                    file.createNewFile();
                    FileOutputStream fOut = new FileOutputStream(file);
                    if (extname.equalsIgnoreCase("png")) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    }
                    fOut.flush();
                    fOut.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (listener != null) {
            listener.onImageLoaded(bitmap);
        }
    }
    
    /**
     * Raw AsyncTask: doInBackground downloads on a worker thread, and onPostExecute passes the
     * result to saveBitmap on the main thread.
     */
    private class DownloadTask extends AsyncTask{
        private ImageLoader loader;

        public DownloadTask(ImageLoader loader) {
            this.loader = loader;
        }

        /**
         * Requests the loader's imageUrl field rather than reading urls. It returns null for any
         * status other than 200 or on any exception, and the finally block shuts the client's
         * connections down in every case.
         */
        protected Bitmap downloadBitmap(String... urls) {
            
            DefaultHttpClient client = new DefaultHttpClient();
            Log.i("privirex", imageUrl);
            HttpGet getRequest = new HttpGet(imageUrl);

            try {
                HttpResponse response = client.execute(getRequest);
                final int statusCode = response.getStatusLine().getStatusCode();
                if (HttpStatus.SC_OK != statusCode) {
                    return null;
                }
                
                // The optional image_size header is posted before the body is decoded, so onSize
                // can arrive before onImageLoaded.
                Header sizeHeader = response.getFirstHeader("image_size");
                if (sizeHeader != null) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = sizeHeader.getValue();
                    handler.sendMessage(msg);
                }

                HttpEntity entity = response.getEntity();

                if (!reportProgress) {
                    return ImageUtil.decodeStream(entity.getContent());
                } else {
                    final long contentLength = entity.getContentLength();

                    ProgressListener progress = new ProgressListener(){
                        @Override
                        public void transferred(long num) {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = (int)(100*num/contentLength);
                            handler.sendMessage(msg);
                        }
                    };
                    return ImageUtil.decodeStream(new ProgressInputStream(entity.getContent(), progress));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                client.getConnectionManager().shutdown();
            }
            return null;
        }
        
        protected void deliverBitmap(Bitmap bitmap) {
            loader.saveBitmap(bitmap);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute received the String[] itself as its varargs array, so this cast holds.
            return downloadBitmap((String[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            deliverBitmap((Bitmap)result);
        }
    }

    /**
     * Falls back to "/" + package name + "/" when the path is unset or empty. File names are
     * appended directly, so a custom path needs leading and trailing slashes; for example "/pics/"
     * gives the storage directory + "/pics/" + md5 + ".dat".
     */
    public String getCachePath() {
        if (StringUtil.isEmpty(cachePath)) {
            cachePath = "/" + context.getPackageName() + "/";
        }
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public void loadImage(final String url, ImageLoadListener listener) {
        loadImage(url, false, listener);
    }
    
    /**
     * With forceUpdate false and storage mounted, a decodable cache file is delivered
     * synchronously and no download starts. Otherwise, including when decoding returns null, a
     * DownloadTask fetches the URL and later overwrites the cache file.
     */
    public void loadImage(final String url, boolean forceUpdate, ImageLoadListener listener){
        this.imageUrl = url;
        this.listener = listener;
                
        Bitmap bitmap = null;
        // first try to load from disk
        if (!forceUpdate && Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory() + getCachePath();
            bitmap = ImageUtil.decodeFile(path + String.format("%s.dat", Md5Util.md5(url)));
            if (bitmap != null && listener != null) {
                listener.onImageLoaded(bitmap);
            }
        }
        
        if (bitmap == null) {
            DownloadTask task = new DownloadTask(this);
            task.execute(new String[]{url});
        }
    }
   
    public interface ProgressListener {
        void transferred(long num);
    }

    /**
     * Counts bytes as they pass through and reports the running total after each read or skip that
     * moved at least one byte.
     */
    public class ProgressInputStream extends FilterInputStream {

        private final ProgressListener listener;
        private long bytesRead;

        protected ProgressInputStream(final InputStream in, final ProgressListener listener) {
            super(in);
            this.listener = listener;
            this.bytesRead = 0;
        }

        private void addProgress(final long increment) {
            // End of stream (-1) and zero results are ignored, so the total only grows. For
            // example, reads returning 4096, 4096 and -1 report 4096 and then 8192.
            if (increment > 0) {
                bytesRead += increment;
                listener.transferred(bytesRead);
            }
        }

        @Override
        public int read() throws IOException {
            final int nextByte = in.read();
            addProgress(nextByte == -1 ? 0 : 1);
            return nextByte;
        }

        @Override
        public int read(final byte[] buffer) throws IOException {
            final int increment = in.read(buffer);
            addProgress(increment);
            return increment;
        }

        @Override
        public int read(final byte[] buffer, final int offset, final int count) throws IOException {
            final int increment = in.read(buffer, offset, count);
            addProgress(increment);
            return increment;
        }

        @Override
        public long skip(final long n) throws IOException {
            final long increment = in.skip(n);
            addProgress(increment);
            return increment;
        }

    }     
}
