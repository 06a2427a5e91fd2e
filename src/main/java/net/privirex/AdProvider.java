/*
 * Base ad provider whose ad methods do nothing here: loadInitAd has an empty body and createAdUnit
 * returns a plain AdUnit whose load and unload are also empty. It also holds two ad id strings and
 * an SnService, each set and read through plain accessors.
 */
package net.privirex;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

/**
 * Ad Provider.
 */
public class AdProvider {
    private String adUnitId;
    private String adCpcId;
    private SnService snService;

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdCpcId() {
        return adCpcId;
    }

    public void setAdCpcId(String adCpcId) {
        this.adCpcId = adCpcId;
    }
    /**
     * Load a fullscreen ad before show the activity
     */
    public void loadInitAd(Activity activity) {}

    /**
     * create ad unit, you can load ad when needed.
     */
    public AdUnit createAdUnit(Context context, ViewGroup parentView) {
        return new AdUnit();
    }
    
    /**
     * Every callback has an empty body, so a listener overrides only the events it cares about.
     */
    public static abstract class AdUnitListener {
        public void onAdLoaded() {}
        
        public void onAdClosed() {}

        public void onAdFailed() {}
    }

    public SnService getSnService() {
        return snService;
    }

    public void setSnService(SnService snService) {
        this.snService = snService;
    }


}
