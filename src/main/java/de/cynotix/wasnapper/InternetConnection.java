/*
 * Asks the ConnectivityManager for the active network on each call; nothing is cached, so the
 * answer follows the current connection.
 */
package de.cynotix.wasnapper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnection {

	private final Context context;

	public InternetConnection(Context context) {
		this.context = context;
	}

	/**
	 * True when the device has an active, connected network.
	 */
	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which counts as offline.
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
