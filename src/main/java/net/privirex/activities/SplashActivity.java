/*
 * Shows a splash image chosen by the resource service, then, after a fixed delay, opens the main
 * activity named by the app profile and closes itself. onCreate posts that step on a handler that
 * onDestroy clears.
 */
package net.privirex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import net.privirex.AppConfig;
import net.privirex.res.AppResources;

public class SplashActivity extends Activity{

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.Layout.activity_splash);
		ImageView splashImage = (ImageView)this.findViewById(AppResources.Id.splashImage);
		splashImage.setImageResource(AppConfig.getInstance().getResourceService().getSplashDrawable());
		handler = new Handler();
		// 3000 ms delay. Calling finish() after starting the next screen keeps the splash out of
		// the back stack.
		handler.postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent(SplashActivity.this, AppConfig.getInstance().getProfile().mainActivityClass());
				SplashActivity.this.startActivity(intent);
				SplashActivity.this.finish();
			}
		}, 3000);
	}

	@Override
	protected void onDestroy() {
		// A splash left before the delay ends opens nothing.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
