/*
 * Reports whether the system has an active network that it marks as available.
 */
package net.privirex.utils;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkUtil {
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = 
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean networkEnabled = false;
		// With no active network the method returns false.
		if (null != connectivityManager.getActiveNetworkInfo()) {
			networkEnabled = connectivityManager.getActiveNetworkInfo().isAvailable();
		}
		return networkEnabled;
	}
}
