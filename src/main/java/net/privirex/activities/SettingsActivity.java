/*
 * Settings screen whose rows open the feedback and about screens named by the app profile, or log
 * the user out and close.
 */
package net.privirex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.privirex.AppConfig;
import net.privirex.UserSession;
import net.privirex.res.AppResources;
import net.privirex.controls.TitleBar;

public class SettingsActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.Layout.activity_settings);
		
		TitleBar titleBar = (TitleBar)findViewById(AppResources.Id.titleBar);
		titleBar.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The activity class is looked up from the profile at click time rather than fixed in this
		// screen; the about row works the same way.
		findViewById(AppResources.Id.feedbackLayout)
			.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(
									SettingsActivity.this,
									AppConfig.getInstance().getProfile().feedbackActivityClass());
							SettingsActivity.this.startActivity(intent);
						}
					});

		findViewById(AppResources.Id.aboutLayout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(SettingsActivity.this, AppConfig.getInstance().getProfile().aboutActivityClass());
						SettingsActivity.this.startActivity(intent);
					}
				});
		
		findViewById(AppResources.Id.logoutLayout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Ends the session through UserSession before closing, so the screen
						// behind resumes with the user logged out.
						UserSession.getInstance().logout();
						SettingsActivity.this.finish();
					}
				});
	}
}
