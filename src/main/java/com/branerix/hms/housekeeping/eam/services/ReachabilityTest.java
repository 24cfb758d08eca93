package com.branerix.hms.housekeeping.eam.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;

/**
 * Tells whether the EAM server can be reached over the device's current network. It only asks
 * the system for the network state and sends nothing, so it may be called on the UI thread.
 */
public class ReachabilityTest {

	public static boolean isEAMServerAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) EAMGenericUtility.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}
}
