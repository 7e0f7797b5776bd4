/*
 * Reduces the system's active network to one of three int codes.
 */
package com.jalvito.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionStatus {

	public static final int NOT_CONNECTED = 0;
	public static final int WIFI = 1;
	public static final int MOBILE = 2;

	/**
	 * @return 0 when offline, 1 on Wi-Fi, 2 on any other (mobile) network
	 */
	@SuppressWarnings("deprecation")
	public static int getConnectionStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network; one that exists but is not yet
		// connected also counts as offline.
		if (info == null || !info.isConnected()) {
			return NOT_CONNECTED;
		}
		// Only TYPE_WIFI gives WIFI; every other connected type, Ethernet and VPN included, is
		// reported as MOBILE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : MOBILE;
	}
}
