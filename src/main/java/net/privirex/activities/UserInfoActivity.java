/*
 * Profile screen whose rows open the avatar, nickname and password screens named by the app
 * profile. The avatar and nickname screens are started for a result so onActivityResult can
 * refresh what is shown here. The nickname comes from the user session and the avatar from the
 * configured thumbnail URL; both are read in onCreate and read again only on those results.
 */
package net.privirex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.privirex.AppConfig;
import net.privirex.UserSession;
import net.privirex.res.AppResources;
import net.privirex.controls.AvatarImageView;
import net.privirex.controls.TitleBar;

public class UserInfoActivity extends Activity{

	private View avatarLayout;
	private View usernameLayout;
	private View changePwdLayout;
	private TextView usernameText;
	private AvatarImageView avatarView;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 118: username changed, 116: avatar changed
		if(118==requestCode){
			usernameText.setText(UserSession.getInstance().getNickname());
		}else if(116==requestCode){
			avatarView.refresh();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.Layout.activity_user_info);
		TitleBar titleBar = (TitleBar)this.findViewById(AppResources.Id.titleBar);
		titleBar.setBackListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Kept as a field because onActivityResult refreshes it after request 116.
		avatarView = (AvatarImageView)this.findViewById(AppResources.Id.avatarImage);
		avatarLayout = this.findViewById(AppResources.Id.avatarLayout);
		avatarLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
		    	intent.setClass(UserInfoActivity.this, AppConfig.getInstance().getProfile().avatarActivityClass());
		    	startActivityForResult(intent, 116);
			}
		});
		usernameLayout = this.findViewById(AppResources.Id.usernameLayout);
		usernameLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
		    	intent.setClass(UserInfoActivity.this, AppConfig.getInstance().getProfile().nicknameEditActivityClass());
		    	startActivityForResult(intent, 118);
			}
		});
		changePwdLayout = this.findViewById(AppResources.Id.changepwdLayout);
		changePwdLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
		    	intent.setClass(UserInfoActivity.this, AppConfig.getInstance().getProfile().changePasswdActivityClass());
		    	// Started without a result, so returning from the password screen refreshes
		    	// nothing here.
		    	startActivity(intent);
			}
		});
		usernameText = (TextView)this.findViewById(AppResources.Id.usernameText);
		// Filled here and again on request 118, so the text is current on entry and after an edit.
		usernameText.setText(UserSession.getInstance().getNickname());
		//set avatar image
		avatarView.setAvatarUrl(AppConfig.getInstance().getOwnAvatarThumbUrl(), false);
	}
}
