/*
 * Hosts two tabs of bought items, resources and services, each shown as a fragment created by the
 * app profile. switchTab swaps the fragment in one container and marks the chosen tab's
 * background. Each fragment is created the first time its tab is opened and is kept in
 * tabFragments for reuse. Saved fragment state is dropped in both onCreate and
 * onRestoreInstanceState, so after recreation the first tab is built again.
 */
package net.privirex.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import net.privirex.AppConfig;
import net.privirex.res.AppResources;
import net.privirex.controls.TitleBar;

public class MyPurchasedsActivity extends FragmentActivity 
{
	private LinearLayout resTab;
	private LinearLayout periodTab;
    /**
     * Index of the shown tab: 0 for resources, 1 for services. It is set only after a fragment has
     * been placed.
     */
    private int currentTab;
    private Fragment[] tabFragments;
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) 
    {
        // The saved fragment entry is removed after the base restore as well, so nothing later
        // reads it.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null)
        {
            savedInstanceState.remove("android:support:fragments");
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        // The tabs are built anew below, so the saved tab fragments are not restored.
        if (savedInstanceState != null)
        {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppResources.Layout.activity_my_purchaseds);
    	
        TitleBar titleBar = (TitleBar)findViewById(AppResources.Id.titleBar);
    	titleBar.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyPurchasedsActivity.this.finish();
			}
		});
        
        resTab = (LinearLayout)this.findViewById(AppResources.Id.resLayout);
        resTab.setOnClickListener(new View.OnClickListener() 
        {
    		@Override
    		public void onClick(View v) 
    		{
    			switchTab(currentTab, 0);
    		}
    	});
        
        periodTab = (LinearLayout)this.findViewById(AppResources.Id.periodLayout);
        periodTab.setOnClickListener(new View.OnClickListener() 
        {
    		@Override
    		public void onClick(View v) 
    		{
    			switchTab(currentTab, 1);
    		}
    	});
        
        tabFragments = new Fragment[2];
        // -1 matches no tab, so this first call always shows tab 0.
        switchTab(-1, 0);
    }
    
    /**
     * Returns at once when the tab is already shown. For example, tapping services while on
     * resources calls switchTab(0, 1). Slot 1 is empty, so the services fragment is made and
     * stored, it replaces the container content, currentTab becomes 1, and only periodTab gets the
     * focused background. If the profile returns null, nothing changes. A newtab other than 0 or 1
     * would index past the array.
     */
    private void switchTab(int oldtab, int newtab)
    {
    	if(oldtab == newtab)
    		return;
    	Fragment f = tabFragments[newtab];
    	if(f == null)
    	{
    		switch(newtab)
    		{
    		case 0:
    			f = AppConfig.getInstance().getProfile().createMyBoughtResourcesFragment();
    			break;
    		case 1:
    			f = AppConfig.getInstance().getProfile().createMyBoughtServicesFragment();
    			break;
    		}
    		tabFragments[newtab] = f;
    	}
    	
    	if(f != null)
    	{
    		FragmentTransaction ft= getSupportFragmentManager().beginTransaction();
    		ft.replace(AppResources.Id.fragments, f);
    		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    		ft.commit();
    		
    		currentTab = newtab;
    		resTab.setBackgroundResource(currentTab == 0 ? 
    				AppResources.Drawable.bottomline_focused : AppResources.Drawable.bottomline_normal);
    		periodTab.setBackgroundResource(currentTab == 1 ? 
    				AppResources.Drawable.bottomline_focused : AppResources.Drawable.bottomline_normal);
    	}
    }
}
