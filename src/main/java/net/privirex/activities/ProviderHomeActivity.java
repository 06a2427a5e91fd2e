/*
 * Shows a provider's header (avatar and name) above a pull-to-refresh list of that provider's
 * resources. The provider id and name come from intent extras on first launch and from the saved
 * bundle afterwards. ResListController is created with the provider id and drives paging: refresh
 * sends action 1 and load-more sends action 2 back into loadResources. Row views come from
 * ViewHelper, and a tap opens the resource through the app profile. Error and completion callbacks
 * do nothing here.
 */
package net.privirex.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import net.privirex.AppConfig;
import net.privirex.LoadingListAdapter;
import net.privirex.controllers.ResListController;
import net.privirex.controls.AvatarImageView;
import net.privirex.model.Resource;
import net.privirex.res.AppResources;
import net.privirex.views.ViewHelper;

public class ProviderHomeActivity extends Activity {
	private int providerId;
	private String providerName;
	
	private PullToRefreshScrollView refreshScrollView;
	private ListView listView;
	
	private ResListController resListController;
	
	private ResListController.ResModelListener modelListener = new ResListController.ResModelListener() {		
		@Override
		public void onRefresh() {
			loadResources(1, false);
		}
		
		@Override
		public void onLoadMore() {
			loadResources(2, false);
		}
		
		@Override
		public void onError(int code, int errCode, String errMsg) {}
		
		@Override
		public void onDataLoaded() {}
	};
	
	private ResListController.ResViewListener viewListener =
			new ResListController.ResViewListener() {
		@Override
		public View onGetView(Resource resource, View resultView, View contentView) {
			return ViewHelper.getResourceItemView(
					ProviderHomeActivity.this, resultView, contentView, resource);
		}
		
		@Override
		public void onClick(Resource resource) {
			AppConfig.getInstance().getProfile().openResource(resource, ProviderHomeActivity.this);
		}	
	};
	
	/**
	 * The reload flag is not used; only the action is forwarded to the controller.
	 */
	private void loadResources(int action, boolean reload) {
		resListController.loadResources(ProviderHomeActivity.this, action);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(AppResources.Layout.activity_provider_home);

		ImageView backBtn = (ImageView)findViewById(AppResources.Id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				ProviderHomeActivity.this.finish();
			}
		});
		
		refreshScrollView = (PullToRefreshScrollView)findViewById(AppResources.Id.scrollView);
		listView = (ListView)findViewById(AppResources.Id.listView);
		
		if (savedInstanceState == null) {
			// If an extra is missing, the id defaults to 0 and the name is null.
			providerId = getIntent().getIntExtra("providerid", 0);
			providerName = getIntent().getStringExtra("providername");
		} else {
			providerId = savedInstanceState.getInt("providerId");
			providerName = savedInstanceState.getString("providerName");
		}
		
		AvatarImageView avatarImage = (AvatarImageView)findViewById(AppResources.Id.avatarImage);
		avatarImage.setAvatarUrl(AppConfig.getInstance().getProviderAvatarUrl(providerId));		
		((TextView)findViewById(AppResources.Id.usernameText)).setText(providerName);
		
		// A LoadingListAdapter fills the list before the controller is bound and the first load
		// starts.
		listView.setAdapter(new LoadingListAdapter(this));
		
		// The controller is created per provider id, so a different provider needs a new
		// controller rather than a new load call.
		resListController = new ResListController(this, providerId);
		resListController.bindScrollView(
			refreshScrollView, listView, modelListener, viewListener);		
		loadResources(1, true);
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys ("providerId", "providerName") differ in case from the intent extras
		// ("providerid", "providername"). onCreate reads each source with its own keys, so both
		// pairs must stay in step.
		outState.putInt("providerId", providerId);
		outState.putString("providerName", providerName);
	}
}
