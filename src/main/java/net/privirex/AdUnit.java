package net.privirex;

import net.privirex.model.Course;

/**
 * Ad View.
 *
 */
public class AdUnit {
    protected AdProvider.AdListener2 listener;
    
    public void loadAd(Course course) {}
    
    public void unloadAd() {}
    
    public void setAdListener(AdProvider.AdListener2 listener) {
        this.listener = listener;
    }
    
    
}
