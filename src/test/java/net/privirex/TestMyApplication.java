/*
 * Prepares each test's app in a fixed order: it sets the ANDROID_ID, replaces the exam server and
 * clears ExamDataRepository's two static fields, all before MyApplication's own start-up runs.
 */
package net.privirex;

import android.provider.Settings;

import org.robolectric.util.ReflectionHelpers;

import stubserver.ExamServer;

/**
 * The app as the tests host it: the device's ANDROID_ID that Robolectric leaves unset, a fresh exam-server
 * replacement on this machine for each test, and the repository's process-wide sync state cleared as a new process
 * would have it (Robolectric gives each test new storage but keeps static fields), then MyApplication's start-up.
 */
public class TestMyApplication extends MyApplication {

	/**
	 * Static so that AppTestSupport.server() and the next test's onCreate can reach it; it holds
	 * the server of the test now running.
	 */
	public static ExamServer server;

	@Override
	public void onCreate() {
		Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
		try {
			// The previous test's server still holds port 18080, so it is stopped before the new
			// one binds it; a failure here stops the app's creation with IllegalStateException.
			if (server != null) {
				server.stop();
			}
			server = new ExamServer();
			server.start(18080);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		for (String field : new String[] { "dataLogs", "lastSyncTime" }) {
			ReflectionHelpers.setStaticField(ExamDataRepository.class, field, null);
		}
		// Runs last, so MyApplication's start-up already sees the device id, a running server and
		// the cleared fields.
		super.onCreate();
	}
}
