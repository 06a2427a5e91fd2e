/*
 * Displays an image loaded from a URL through ImageLoader, using a cache directory that callers
 * may set beforehand.
 */
package net.privirex.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.privirex.ImageLoader;

public class CacheableImageView extends ImageView {

    private String imageUrl;
    private String cacheDir;

    public CacheableImageView(Context context) {
        this(context, null);
    }

    public CacheableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The path is read only when setImageUrl builds its loader, so it must be set before that call
     * to take effect.
     */
    public void setCacheDir(String path){
        cacheDir = path;
    }

    public void setImageUrl(String url) {
        imageUrl = url;
        ImageLoader loader = new ImageLoader(getContext());
        loader.setCachePath(cacheDir);
        loader.loadImage(imageUrl, new ImageLoader.ImageLoadListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                // A null bitmap leaves whatever image the view already shows. Unlike the avatar
                // view, there is no fallback drawable.
                if (bitmap != null)
                    setImageBitmap(bitmap);
            }
        });
    }
}
