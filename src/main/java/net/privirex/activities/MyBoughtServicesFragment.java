/*
 * Shows the user's bought service periods in a pull-to-refresh list, one row per provider period.
 * A MyPeriodListController does the loading and paging. The fragment gives it a model listener,
 * which maps refresh to load mode 1 and load-more to mode 2 and updates the hint layer. It also
 * gives it a view listener, which builds each row and handles taps. A row's renew text opens the
 * purchase screen for that provider under request code 213, and a successful result reloads the
 * list from mode 1. The root view is built once and then reused.
 */
package net.privirex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Date;

import net.privirex.AppConfig;
import net.privirex.res.AppResources;
import net.privirex.controllers.MyPeriodListController;
import net.privirex.controls.AvatarImageView;
import net.privirex.controls.HintLayerView;
import net.privirex.model.UserPeriod;
import net.privirex.utils.DateUtil;

public class MyBoughtServicesFragment extends Fragment 
{
    private View rootView;
    private PullToRefreshListView listView;
    private HintLayerView hintLayer;
    private MyPeriodListController periodController;
    
    /**
     * Forwards to the controller with the hosting activity. Mode 1 is used for the first load,
     * retries and refreshes, and mode 2 for loading the next page.
     */
    private void loadPeriods(int mode, boolean forceFetch)
    {
    	periodController.loadData(getActivity(), mode);
    }
    
    /**
     * Controller callbacks: pulls become loads, success hides the hint layer, and a failure hands
     * code, errCode and errMsg to the hint layer for display.
     */
    private MyPeriodListController.PeriodModelListener modelListener = new MyPeriodListController.PeriodModelListener()
    {
		@Override
		public void onRefresh() 
		{
			loadPeriods(1, false);
		}

		@Override
		public void onLoadMore() 
		{
			loadPeriods(2, false);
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
     * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private class PeriodViewHolder
    {
    	private AvatarImageView avatarImage;
    	private TextView nicknameText;
    	private TextView endTimeText;
    	private TextView renewText;
    }
    
    private MyPeriodListController.PeriodViewListener viewListener = new MyPeriodListController.PeriodViewListener() 
    {
		@Override
		public View onGetView(final UserPeriod userPeriod, View convertView, View parent) 
		{
			PeriodViewHolder viewHolder;
			Date now = new Date();
			// The parsed end time picks the layout. An end time equal to the current instant
			// counts as expired, since after() is strict.
			Date endTime = DateUtil.parseDateTime(userPeriod.getEndTime());
			// 未过期和已过期的服务使用不同的布局
			if(endTime.after(now)){
				// Both layouts give their children the same ids, so one holder type serves either
				// layout.
				if(convertView == null) 
				{
					convertView = LayoutInflater.from(getActivity()).inflate(AppResources.Layout.listview_user_period, null);
					viewHolder = new PeriodViewHolder();
					viewHolder.avatarImage = (AvatarImageView)convertView.findViewById(AppResources.Id.avatarImage);
					viewHolder.nicknameText = (TextView)convertView.findViewById(AppResources.Id.nicknameText);
					viewHolder.endTimeText = (TextView)convertView.findViewById(AppResources.Id.endtimeText);
					viewHolder.renewText = (TextView)convertView.findViewById(AppResources.Id.renewText);
					convertView.setTag(viewHolder);
				} 
				else 
				{
					viewHolder = (PeriodViewHolder)convertView.getTag();
				}
			}else{
				if(convertView == null) 
				{
					convertView = LayoutInflater.from(getActivity()).inflate(AppResources.Layout.listview_user_period2, null);
					viewHolder = new PeriodViewHolder();
					viewHolder.avatarImage = (AvatarImageView)convertView.findViewById(AppResources.Id.avatarImage);
					viewHolder.nicknameText = (TextView)convertView.findViewById(AppResources.Id.nicknameText);
					viewHolder.endTimeText = (TextView)convertView.findViewById(AppResources.Id.endtimeText);
					viewHolder.renewText = (TextView)convertView.findViewById(AppResources.Id.renewText);
					convertView.setTag(viewHolder);
				} 
				else 
				{
					viewHolder = (PeriodViewHolder)convertView.getTag();
				}
			}
			
			// The avatar, the name and the renew and click actions are all the provider's.
			viewHolder.avatarImage.setAvatarUrl(AppConfig.getInstance().getProviderAvatarUrl(userPeriod.getProviderId()));
			viewHolder.nicknameText.setText(userPeriod.getProviderName());
			// Shows only the first ten characters of the end-time string, so that string must be
			// at least ten characters long or substring throws.
			viewHolder.endTimeText.setText(userPeriod.getEndTime().substring(0, 10));
			// The listener is set on every bind, not only on inflation, so a recycled row opens
			// the purchase screen for the period it now shows.
			viewHolder.renewText.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View view)
				{
					Intent intent = new Intent();
					intent.setClass(getActivity(), AppConfig.getInstance().getProfile().resPurchase2ActivityClass());
					intent.putExtra("providerid", userPeriod.getProviderId());
					intent.putExtra("providername", userPeriod.getProviderName());
					// Request code 213 ties the result back to onActivityResult below.
					startActivityForResult(intent, 213);
				}
			});
			return convertView;
		}

		@Override
		public void onClick(UserPeriod userPeriod) 
		{
    		// A row tap opens the provider's home page with the period's provider id and name.
    		AppConfig.getInstance().getProfile().startProviderHome(userPeriod.getProviderId(), userPeriod.getProviderName(), getActivity());
		}
    };
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Only RESULT_OK from the purchase screen reloads; any other result leaves the list as it
        // is.
        if (213 == requestCode)
        {
            if (Activity.RESULT_OK == resultCode)
            {
            	loadPeriods(1, false);
            }
        }
    }

   @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        // On later calls the cached view is returned as is, so the controller, its bindings and
        // the first load run only once per fragment instance.
        if (rootView != null) 
        {
            return rootView;
        }

        rootView = inflater.inflate(AppResources.Layout.fragment_my_bought_resources, container, false);
        
        // The hint layer is set up before the controller is bound and loading starts, since the
        // model callbacks write to it. Its retry reloads from mode 1.
        hintLayer = (HintLayerView)rootView.findViewById(AppResources.Id.hintLayer);
        hintLayer.setOnActionListener(new HintLayerView.OnActionListener() 
        {
			@Override
			public void onRefresh() 
			{
				loadPeriods(1, true);
			}
		});
        
        listView = (PullToRefreshListView)rootView.findViewById(AppResources.Id.listView);
        periodController = new MyPeriodListController(getActivity());
        periodController.bindListView(listView, modelListener, viewListener);
        
        loadPeriods(1, true);
        return rootView;
    }
}
