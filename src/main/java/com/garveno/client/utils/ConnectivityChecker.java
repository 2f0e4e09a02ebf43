/*
 * Reports whether the device has an active network that is connected or connecting.
 */
package com.garveno.client.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garveno.client.GarvenoApplication;

public final class ConnectivityChecker {

	public static boolean isConnected() {
		ConnectivityManager connManager = (ConnectivityManager) GarvenoApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		// Returns false when there is no active network at all.
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}
}
