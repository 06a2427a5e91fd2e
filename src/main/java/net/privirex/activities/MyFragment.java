/*
 * Builds the user's own profile tab: an avatar and name at the top, and entries for follows,
 * tests, notes, resources, purchases and settings. Login state is read from UserSession each time
 * it matters. The five entries other than settings open their screen only when logged in, and
 * otherwise show a login prompt. refreshProfile shows the session nickname first, then, when
 * logged in, loads the avatar and starts a ProfileLoadTask whose callback replaces the name with
 * the server's. Results for request codes 101, 105 and 119 come back through onActivityResult,
 * which refreshes the name and avatar.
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

import com.net.request.ApiRequestTask;
import com.net.request.ApiResponse;

import java.util.Map;

import net.privirex.AppConfig;
import net.privirex.ExamApi;
import net.privirex.UserSession;
import net.privirex.res.AppResources;
import net.privirex.controls.AvatarImageView;
import net.privirex.controls.DialogBox;

public class MyFragment extends Fragment 
{
    private View rootView;
    private AvatarImageView avatarImage;
    private TextView usernameText;
    private View myFollowLayout;
    private View myTestLayout;
    private View myNoteLayout;
    private View myResourceLayout;
    private View myPurchasedLayout;
    private View settingsLayout;
    
    private void showLoginDialog()
    {
    	// Buttons count from 0. Only index 1, the second button, starts login, and cancel
    	// does nothing.
    	DialogBox.show(getActivity(), "请先登录", new String[]{"取消", "去登录"}, 
    			new DialogBox.OnClickListener() 
    	{
			@Override
			public void onClick(View buttonView, int btnIndex) 
			{
				if(btnIndex == 1){
					AppConfig.getInstance().getProfile().startLoginFromFragment(MyFragment.this);
				}
			}
		});
    }
    
    /**
     * Shows the local state at once and then asks the server, so the session nickname stays
     * visible even if the request fails. When logged out, the avatar falls back to the bundled
     * default drawable.
     */
    private void refreshProfile(boolean forceFetch) 
    {
    	updateUsername();
    	
        if(UserSession.getInstance().isLoggedIn()) 
        {
        	loadAvatar(false);
        	
            // The task gets profileCallback through setup before execute, so the response has
            // somewhere to go.
            ProfileLoadTask profileLoadTask = new ProfileLoadTask();
            profileLoadTask.setup(getActivity(), profileCallback);
            // An empty Integer array is passed to match the Integer[] cast in doInBackground.
            profileLoadTask.execute(new Integer[0]);
        }
        else
        {
        	avatarImage.setImageResource(AppResources.Drawable.avatar);
        }
    }
    
	private void updateUsername()
    {
		if(UserSession.getInstance().isLoggedIn()) 
    	{
            usernameText.setText(UserSession.getInstance().getNickname());
    	}
    	else
    	{
    		usernameText.setText("点击登录");
    	}
    }
    
	private class ProfileLoadTask extends ApiRequestTask
	{
		/**
		 * Fetches the signed-in user's info and ignores its parameters.
		 */
		protected ApiResponse<Map<String, String>> fetchProfile(Integer... params) 
		{
			return ExamApi.getInstance().getUserInfo();
		}

		@Override
		protected Object doInBackground(Object[] params) 
		{
			// The cast holds because refreshProfile passes an Integer[] to execute.
			return fetchProfile((Integer[]) params);
		}
	}
    
	private ApiRequestTask.ResponseListener<Map<String, String>> profileCallback = new ApiRequestTask.ResponseListener<Map<String, String>>()
	{
		@Override
		public void onResponse(ApiResponse<Map<String, String>> response) 
		{
			// The name is updated only when both the transport code and errCode are 0. On any
			// failure the session nickname set earlier stays. The name comes from the "Nickname"
			// key of the returned map.
			if(response.getCode() == 0 && response.getErrCode() == 0)
			{
				usernameText.setText(response.getData().get("Nickname"));
			}
		}
	};
    
	/**
	 * Does nothing when logged out. forceFetch is passed through to the avatar view:
	 * onActivityResult passes true after the profile or settings screen, and refreshProfile passes
	 * false.
	 */
	private void loadAvatar(boolean forceFetch)
	{
		if(UserSession.getInstance().isLoggedIn()) 
        {
			avatarImage.setAvatarUrl(AppConfig.getInstance().getOwnAvatarThumbUrl(), forceFetch);
        }
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Request 101 refreshes the whole profile, but only on RESULT_OK; any other result leaves
        // the view as it is.
        if (101 == requestCode)
        {
            if (Activity.RESULT_OK == resultCode)
            {
            	refreshProfile(true);
            }
        }
        else if(105 == requestCode || 119 == requestCode)
        {
        	// 从个人资料或设置界面返回后刷新用户名和头像
        	updateUsername();
        	if(!UserSession.getInstance().isLoggedIn()) 
        	{
        		avatarImage.setImageResource(AppResources.Drawable.avatar);
        	}
        	else
        	{
        		loadAvatar(true);
        	}
        }
    }
    
	/**
	 * Shared by the avatar and the name. When logged out it starts login; when logged in it opens
	 * the user-info screen under request code 105.
	 */
	private View.OnClickListener loginClickListener = new View.OnClickListener() 
    {
		@Override
		public void onClick(View view) 
		{
			if(!UserSession.getInstance().isLoggedIn()) 
	        {
				AppConfig.getInstance().getProfile().startLoginFromFragment(MyFragment.this);
	        }
	        else
	        {
	        	Intent intent = new Intent();
	        	intent.setClass(getActivity(), AppConfig.getInstance().getProfile().userInfoActivityClass());
				startActivityForResult(intent, 105);
	        }
		}
	};
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        // The view is built only once. Later calls reuse it but still refresh the profile, so the
        // name and avatar follow the current session each time the view is shown again.
        if (rootView != null) 
        {
        	refreshProfile(false);
            return rootView;
        }

        rootView = inflater.inflate(AppResources.Layout.fragment_my, container, false);
        
        myFollowLayout = rootView.findViewById(AppResources.Id.myFollowLayout);
        // Each of the five gated entries checks login at tap time, not when the view is built, so
        // a later login or logout is honoured.
        myFollowLayout.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View view) 
			{
				if(UserSession.getInstance().isLoggedIn()) 
		        {
		        	Intent intent = new Intent();
		        	intent.setClass(getActivity(), AppConfig.getInstance().getProfile().myFollowsActivityClass());
		        	startActivity(intent);
		        }
		        else
		        {
		        	showLoginDialog();
		        }
			}
		});
        
        myTestLayout = rootView.findViewById(AppResources.Id.myTestLayout);
        myTestLayout.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View view) 
			{
				if(UserSession.getInstance().isLoggedIn()) 
		        {
		        	Intent intent = new Intent();
		        	intent.setClass(getActivity(), AppConfig.getInstance().getProfile().myTestsActivityClass());
		        	startActivity(intent);
		        }
		        else
		        {
		        	showLoginDialog();
		        }
			}
		});
        
        myNoteLayout = rootView.findViewById(AppResources.Id.myNoteLayout);
        myNoteLayout.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View view) 
			{
				if(UserSession.getInstance().isLoggedIn()) 
		        {
		        	Intent intent = new Intent();
		        	intent.setClass(getActivity(), AppConfig.getInstance().getProfile().myNotesActivityClass());
		        	startActivity(intent);
		        }
		        else
		        {
		        	showLoginDialog();
		        }
			}
		});
        
        myResourceLayout = rootView.findViewById(AppResources.Id.myResourceLayout);
        myResourceLayout.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View view) 
			{
				if(UserSession.getInstance().isLoggedIn()) 
		        {
		        	Intent intent = new Intent();
		        	intent.setClass(getActivity(), AppConfig.getInstance().getProfile().myResourcesActivityClass());
		        	startActivity(intent);
		        }
		        else
		        {
		        	showLoginDialog();
		        }
			}
		});
        
        myPurchasedLayout = rootView.findViewById(AppResources.Id.myPurchasedLayout);
        myPurchasedLayout.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View view) 
			{
				if(UserSession.getInstance().isLoggedIn()) 
		        {
		        	Intent intent = new Intent();
		        	intent.setClass(getActivity(), AppConfig.getInstance().getProfile().myPurchasedsActivityClass());
		        	startActivity(intent);
		        }
				else
		        {
		        	showLoginDialog();
		        }
			}
		});
        
        settingsLayout = rootView.findViewById(AppResources.Id.settingsLayout);
        // Settings opens without a login check, under request code 119.
        settingsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) 
			{
				Intent intent = new Intent();
	        	intent.setClass(getActivity(), AppConfig.getInstance().getProfile().settingsActivityClass());
	        	startActivityForResult(intent, 119);
			}
		});

        // These two views must be found before refreshProfile below, which writes to both.
        avatarImage = (AvatarImageView)rootView.findViewById(AppResources.Id.avatarImage);
        avatarImage.setOnClickListener(loginClickListener);
        usernameText = (TextView)rootView.findViewById(AppResources.Id.usernameText);
        usernameText.setOnClickListener(loginClickListener);
        
        refreshProfile(false);
        return rootView;
    }
}
