/*
 * Keeps the listener from setAdListener in a protected field for subclasses; loadAd and unloadAd
 * do nothing here.
 */
package net.privirex;

import net.privirex.model.Course;

/**
 * Ad View.
 *
 */
public class AdUnit {
    protected AdProvider.AdUnitListener listener;
    
    public void loadAd(Course course) {}
    
    public void unloadAd() {}
    
    public void setAdListener(AdProvider.AdUnitListener listener) {
        this.listener = listener;
    }
    
    
}
