/*
 * Lists the user's resources in a pull-to-refresh list. A MyResListController, built with the
 * value 1, loads pages: mode 1 for the first load, refreshes and retries, and mode 2 for more.
 * Rows are built by ViewHelper, and a tap hands the resource to the app profile to open. The hint
 * layer is hidden on success and shows the error values on failure.
 */
package net.privirex.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.privirex.AppConfig;
import net.privirex.res.AppResources;
import net.privirex.controllers.MyResListController;
import net.privirex.controls.HintLayerView;
import net.privirex.controls.TitleBar;
import net.privirex.model.Resource;
import net.privirex.views.ViewHelper;

public class MyResourcesActivity extends Activity 
{
    private HintLayerView hintLayer;
    private PullToRefreshListView listView;
    private MyResListController resController;
    
    /**
     * These callbacks reach resController and hintLayer through the enclosing activity, so they
     * rely on onCreate having set both.
     */
    private MyResListController.ResModelListener modelListener = new MyResListController.ResModelListener()
    {
		@Override
		public void onRefresh() 
		{
			resController.loadData(MyResourcesActivity.this, 1);
		}

		@Override
		public void onLoadMore() 
		{
			resController.loadData(MyResourcesActivity.this, 2);
		}

		@Override
		public void onDataLoaded() 
		{
			hintLayer.setVisibility(View.GONE);
		}

		@Override
		public void onError(int code, int errCode, String errMsg) 
		{
			hintLayer.showError(code, errCode, errMsg);
		}
    };
    
    private MyResListController.ResViewListener viewListener = new MyResListController.ResViewListener()
    {
		@Override
		public View onGetView(Resource res, View convertView, View parent)
		{
			return ViewHelper.getResourceItemView(MyResourcesActivity.this, convertView, parent, res);
		}

		@Override
		public void onClick(Resource res) 
		{
    		// Opening is delegated to the app profile with this activity as context.
    		AppConfig.getInstance().getProfile().openResource(res, MyResourcesActivity.this);
		}
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(AppResources.Layout.activity_my_resources);

		TitleBar titleBar = (TitleBar)findViewById(AppResources.Id.titleBar);
    	titleBar.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyResourcesActivity.this.finish();
			}
		});
    	
		// Set before the controller is bound and the first load runs, since the model callbacks
		// use it. Its retry restarts from mode 1.
		hintLayer = (HintLayerView)findViewById(AppResources.Id.hintLayer);
        hintLayer.setOnActionListener(new HintLayerView.OnActionListener() 
        {
			@Override
			public void onRefresh() 
			{
				resController.loadData(MyResourcesActivity.this, 1);
			}
		});
        
        listView = (PullToRefreshListView)findViewById(AppResources.Id.listView);
        resController = new MyResListController(this, 1);
        resController.bindListView(listView, modelListener, viewListener);
        // The first load starts as soon as the list is bound.
        resController.loadData(this, 1);
	}
}
