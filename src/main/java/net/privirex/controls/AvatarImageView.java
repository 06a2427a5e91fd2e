/*
 * Shows an avatar image fetched from a URL through ImageLoader, and falls back to a bundled avatar
 * drawable when the loader delivers no bitmap. Setting a URL stores it and starts a load at once.
 * refresh reloads the stored URL with the refresh flag set.
 */
package net.privirex.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import net.privirex.ImageLoader;
import net.privirex.res.AppResources;

public class AvatarImageView extends CircleImageView {

    private String avatarUrl;

    public AvatarImageView(Context context) {
        this(context, null);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call builds a new ImageLoader. A null bitmap in the callback shows the default avatar
     * instead of keeping the previous image.
     */
    private void loadAvatar(boolean refresh) {
        new ImageLoader(getContext()).loadImage(avatarUrl, refresh, new ImageLoader.ImageLoadListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                if (bitmap != null)
                    setImageBitmap(bitmap);
                else
                    setImageResource(AppResources.Drawable.avatar);
            }
        });
    }

    public void refresh() {
        loadAvatar(true);
    }

    public void setAvatarUrl(String avatarUrl) {
        setAvatarUrl(avatarUrl, false);
    }

    public void setAvatarUrl(String avatarUrl, boolean forceDownload) {
        this.avatarUrl = avatarUrl;
        loadAvatar(forceDownload);
    }
}
