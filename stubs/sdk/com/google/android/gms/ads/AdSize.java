// Stand-in for the Google Mobile Ads SDK's AdSize (com.google.android.gms.ads), with only the
// banner size the app asks for. No ads are fetched anywhere in these stand-ins.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
