/*
 * Reports whether the device is online by reading the active network from the system connectivity
 * service, reached through the library application's context.
 */
package com.xiuba.sdk.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.xiuba.lib.LibApplication;

/**
 * Whether the device is online.
 */
public final class NetworkState {
	private NetworkState() {
	}

	public static boolean isAvailable() {
		ConnectivityManager manager = (ConnectivityManager) LibApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return network != null && network.isConnected();
	}
}
