// Stand-in for the Google Mobile Ads SDK's AdListener (com.google.android.gms.ads): the callbacks
// that AdView and InterstitialAd answer with.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
