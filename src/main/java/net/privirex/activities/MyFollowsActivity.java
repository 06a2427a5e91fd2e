/*
 * Lists the providers the user follows, with an unfollow action on each row. A
 * MyFollowListController loads pages and drives the pull-to-refresh list through two listeners.
 * The model listener maps refresh and load-more to load modes 1 and 2 and updates the hint layer,
 * and the view listener builds rows and routes taps. onCreate wires the title bar, the hint layer
 * and the controller, then starts the first load with mode 1.
 */
package net.privirex.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.privirex.AppConfig;
import net.privirex.res.AppResources;
import net.privirex.controllers.MyFollowListController;
import net.privirex.controls.AvatarImageView;
import net.privirex.controls.HintLayerView;
import net.privirex.controls.TitleBar;
import net.privirex.model.Follow;

public class MyFollowsActivity extends Activity 
{
	private HintLayerView hintLayer;
    private PullToRefreshListView listView;
    
    private MyFollowListController followController;
    
    private void loadFollows(int mode, boolean forceFetch)
    {
    	followController.loadData(this, mode);
    }
    
    /**
     * Controller callbacks: success hides the hint layer, and an error passes code, errCode and
     * errMsg to it for display.
     */
    private MyFollowListController.FollowModelListener modelListener = new MyFollowListController.FollowModelListener()
    {
		@Override
		public void onRefresh() 
		{
			loadFollows(1, false);
		}

		@Override
		public void onLoadMore() 
		{
			loadFollows(2, false);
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
    
    /**
     * Row views cached in the row's tag so recycled rows skip the lookups.
     */
    private class FollowViewHolder
    {
    	private AvatarImageView avatarImage;
    	private TextView nicknameText;
    	private TextView unfollowText;
    }
    
    private MyFollowListController.FollowViewListener viewListener = new MyFollowListController.FollowViewListener() 
    {
		@Override
		public View onGetView(final Follow follow, View convertView, View parent) 
		{
			FollowViewHolder viewHolder;
			// A null convertView means no recycled row is available, so a new one is inflated and
			// its holder is stored as its tag.
			if(convertView == null) 
			{
				convertView = LayoutInflater.from(MyFollowsActivity.this).inflate(AppResources.Layout.listview_user_info, null);
				viewHolder = new FollowViewHolder();
				viewHolder.avatarImage = (AvatarImageView)convertView.findViewById(AppResources.Id.avatarImage);
				viewHolder.nicknameText = (TextView)convertView.findViewById(AppResources.Id.nicknameText);
				viewHolder.unfollowText = (TextView)convertView.findViewById(AppResources.Id.unfollowText);
				convertView.setTag(viewHolder);
			} 
			else 
			{
				viewHolder = (FollowViewHolder)convertView.getTag();
			}
			
			viewHolder.avatarImage.setAvatarUrl(AppConfig.getInstance().getProviderAvatarUrl(follow.getProviderId()));
			viewHolder.nicknameText.setText(follow.getProviderName());
			// Set on every bind, so a recycled row unfollows the provider it currently shows, not
			// the one it was first built for.
			viewHolder.unfollowText.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View view) 
				{
					// Removal is left to the controller, keyed by the provider id.
					followController.deleteFollow(MyFollowsActivity.this, follow.getProviderId());
				}
			});
			return convertView;
		}

		@Override
		public void onClick(Follow follow) 
		{
    		// A row tap opens that provider's home page.
    		AppConfig.getInstance().getProfile().startProviderHome(follow.getProviderId(), follow.getProviderName(), MyFollowsActivity.this);
		}
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The title feature must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(AppResources.Layout.activity_my_follows);

		TitleBar titleBar = (TitleBar)findViewById(AppResources.Id.titleBar);
    	titleBar.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyFollowsActivity.this.finish();
			}
		});
    	
    	TextView titleText = (TextView)findViewById(AppResources.Id.titleText);
		// Assigned before the controller is bound and the first load starts, since the model
		// callbacks use it. Its retry reloads from mode 1.
		hintLayer = (HintLayerView)findViewById(AppResources.Id.hintLayer);
        hintLayer.setOnActionListener(new HintLayerView.OnActionListener() 
        {
			@Override
			public void onRefresh() 
			{
				loadFollows(1, true);
			}
		});
        
        listView = (PullToRefreshListView)findViewById(AppResources.Id.listView);
        followController = new MyFollowListController(this);
        followController.bindListView(listView, modelListener, viewListener);
        
        loadFollows(1, true);
	}
}
