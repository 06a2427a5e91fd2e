/*
 * Serves AdMob ads gated by serial numbers. loadInitAd requests one interstitial, and only when
 * the serial-number service holds none. Each AdUnitImpl manages one banner in its container: it
 * requests the banner only with a network, adds it once loaded, and tears it down on unloadAd or
 * on a load failure. A non-null activeBanner is what marks a unit as busy.
 */
package net.privirex.admob;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import net.privirex.AdProvider;
import net.privirex.AdUnit;
import net.privirex.model.Course;

public class AdFactoryImpl extends AdProvider {

	/**
	 * Set after the first interstitial request, so later loadInitAd calls on this factory do
	 * nothing, whatever the load outcome.
	 */
	private boolean adInitialized = false;
	private InterstitialAd interstitialAd;
	
	@Override
	public AdUnit createAdUnit(Context context, ViewGroup adContainerView) {
		return new AdUnitImpl(context, adContainerView);
	}

	@Override
	public void loadInitAd(Activity activity) {
		// The no-argument hasSN may fetch the list first; it is true when any serial number is
		// stored.
		if(!adInitialized && !getSnService().hasSN()){
			
			interstitialAd = new InterstitialAd(activity);
			interstitialAd.setAdUnitId(getAdCpcId());

			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					interstitialAd.show();
				}
			});

			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			AdRequest adRequest = adRequestBuilder.build();
			interstitialAd.loadAd(adRequest);
			adInitialized = true;
		}
	}
	
	public class AdUnitImpl extends AdUnit{
		
		private View activeBanner;
		private AdView bannerView;
		private Context context;
		private ViewGroup container;

		public AdUnitImpl(Context context, ViewGroup adContainerView){
			this.context = context;
			this.container = adContainerView;
		}
		
		private void loadBanner(){
			if(isNetworkAvailable(context)){
				bannerView = new AdView(context);
				bannerView.setAdSize(AdSize.BANNER);
	            bannerView.setAdUnitId(getAdUnitId());
	            bannerView.setAdListener(new AdListener() {
	            	@Override
	            	public void onAdFailedToLoad(int errCode){
	            		// Clearing the reference lets a later loadAd call try again; the failed
	            		// banner is destroyed first.
	            		bannerView.destroy();
	            		activeBanner = null;
	            		if(listener!=null){
	            			listener.onAdFailed();
	            		}
	            	}
	            	@Override
	            	public void onAdLoaded() {
						// If unloadAd ran while the request was pending, activeBanner is null and
						// the late banner is not added. The parent check keeps the same view from
						// being added twice.
						if(activeBanner!=null && container!=null){
							if(activeBanner.getParent()==null){
								container.addView(activeBanner);
								
								if(listener!=null){
			            			listener.onAdLoaded();
			            		}
							}
						}
	            	}
					
				});
	            // Assigned before the request, so a second loadAd during loading sees a non-null
	            // activeBanner and starts no new banner.
	            activeBanner = bannerView;
	            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
	            AdRequest adRequest = adRequestBuilder.build();
	            bannerView.loadAd(adRequest);
			}
		}
		
		private boolean isNetworkAvailable(Context context) {
	        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        // No active network counts as unavailable. loadBanner then does nothing and leaves
	        // activeBanner null, so a later loadAd can try again.
	        return cm.getActiveNetworkInfo() != null ? cm.getActiveNetworkInfo().isAvailable() : false;
	    }

		@Override
		public void loadAd(Course course) {
			// banner is shown unless the course has a serial number
			if(activeBanner==null){
				if(course==null ) {
					loadBanner();
				} else if(getSnService().hasSN(course)!=0 ){
					loadBanner();
				}
			}
		}
		
		@Override
		public void unloadAd(){
			if(activeBanner!=null){
				container.removeView(activeBanner);
            	activeBanner = null;
			}
			if(bannerView!=null){
				bannerView.destroy();
				bannerView = null;
			}
		}
		
	}
}
