/*
 * A single instance, made when the class loads, is the one place screens ask for the shared
 * typeface.
 */
package net.privirex;

import android.graphics.Typeface;

/**
 * 全局字体. 没有自带的字体文件, 使用系统默认字体.
 */
public class FontManager {
    private static FontManager instance = new FontManager();

    private FontManager() {
    }

    public static FontManager getInstance() {
        return instance;
    }

    public Typeface getFont() {
        return Typeface.DEFAULT;
    }
}
