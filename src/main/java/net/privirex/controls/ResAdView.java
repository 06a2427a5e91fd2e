/*
 * Ad slot for an article: inflates a layout holding an ad container. When setResource is told the
 * resource is not the current one, it asks the app's ad manager for an ad unit bound to the inner
 * adLayout, attaches the optional listener and starts loading. When isCurrent is true, nothing is
 * created or loaded.
 */
package net.privirex.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import net.privirex.AdProvider;
import net.privirex.AdUnit;
import net.privirex.AppConfig;
import net.privirex.res.AppResources;
import net.privirex.model.Resource;

/**
 * 文章内广告视图. 设置好文章信息之后，如果文章允许展示广告，就会展示.
 */
public class ResAdView extends LinearLayout {

    private AdUnit adUnit;

    public ResAdView(Context context) {
        this(context, null);
    }

    public ResAdView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(AppResources.Layout.view_res_ad, this, true);
    }

    /**
     * Same as the three-argument form with a null ad listener.
     */
    public void setResource(Resource resource, boolean isCurrent) {
        setResource(resource, isCurrent, null);
    }

    public void setResource(Resource resource, boolean isCurrent, AdProvider.AdUnitListener listener) {

        // Each call with isCurrent false creates a new unit and replaces the one held in the
        // field.
        if(!isCurrent){
            LinearLayout adLayout = (LinearLayout) findViewById(AppResources.Id.adLayout);
            adUnit = AppConfig.getInstance().getAdManager().createAdUnit(getContext(), adLayout);
            adUnit.setAdListener(listener);
            adUnit.loadAd(null);
        }
    }
}
