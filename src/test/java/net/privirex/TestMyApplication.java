package net.privirex;

import android.provider.Settings;

import stubserver.ExamServer;

/**
 * The app as the tests host it: the device's ANDROID_ID that Robolectric leaves unset, and a fresh exam-server
 * replacement on this machine for each test, then MyApplication's own start-up.
 */
public class TestMyApplication extends MyApplication {

	public static ExamServer server;

	@Override
	public void onCreate() {
		Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
		try {
			if (server != null) {
				server.stop();
			}
			server = new ExamServer();
			server.start(18080);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
