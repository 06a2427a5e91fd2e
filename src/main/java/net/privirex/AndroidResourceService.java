/*
 * Answers the screen-appearance queries with fixed resource ids and a fixed white title color.
 * Only the default title needs the Resources passed to the constructor, and it is looked up on
 * each call.
 */
package net.privirex;

import android.content.res.Resources;
import android.graphics.Color;

import net.privirex.res.R;

/**
 * Supplies the splash, title bar and app icon drawables and the default title from the app's
 * resources.
 */
public class AndroidResourceService implements ResourceService {
    private Resources resources;

    public AndroidResourceService(Resources resources) {
        this.resources = resources;
    }

    @Override
    public int getSplashDrawable() {
        return R.drawable.splash;
    }

    @Override
    public int getTitlebarTextColor() {
        // A color value, not a resource id, unlike the drawable getters around it.
        return Color.WHITE;
    }

    @Override
    public String getDefaultTitle() {
        return resources.getString(R.string.app_name);
    }

    @Override
    public int getTitlebarBgDrawable() {
        return R.drawable.titlebar_bg;
    }

    @Override
    public int getAppIconDrawable() {
        return R.drawable.ic_launcher;
    }
}
