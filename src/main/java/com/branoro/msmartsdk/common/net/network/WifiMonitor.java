/*
 * Reads the phone's Wi-Fi state through the system WifiManager and ConnectivityManager and asks
 * the system to join an access point. The package-private constructor means instances come from
 * within this package, such as NetworkMonitor.
 */
package com.branoro.msmartsdk.common.net.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.common.utils.WifiSecurityType;

/**
 * Wi-Fi state of the phone and joining an access point.
 */
public class WifiMonitor {
	public enum SecurityType {
		NONE, WEP, WPA
	}

	private final WifiManager wifiManager;
	private final ConnectivityManager connectivityManager;

	WifiMonitor(Context context) {
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public boolean isWifiConnected() {
		NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A null NetworkInfo counts as not connected.
		return info != null && info.isConnected();
	}

	public WifiInfo getConnectWifiInfo() {
		return wifiManager.getConnectionInfo();
	}

	public static SecurityType parseCapability(String capabilities) {
		// Maps by enum name, so valueOf throws IllegalArgumentException if WifiSecurityType
		// returns a constant other than NONE, WEP or WPA.
		return SecurityType.valueOf(WifiSecurityType.getScanResultSecurity(capabilities).name());
	}

	/**
	 * Adds the network and asks the system to join it; extras carry "password". Returns the network
	 * id, or -1 when the system refuses. Whether the join worked arrives later as a broadcast.
	 */
	public int connectWifiAccessPoint(String ssid, SecurityType securityType, Bundle extras) {
		// A null extras or a missing key gives a null password, which is passed on to
		// Util.createWifiInfo as it is.
		String password = extras == null ? null : extras.getString("password");
		WifiConfiguration config = Util.createWifiInfo(ssid, password, false, WifiSecurityType.valueOf(securityType.name()));
		int networkId = wifiManager.addNetwork(config);
		// Both failures give -1, so callers cannot tell a rejected configuration from a refused
		// join.
		if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) return -1;
		return networkId;
	}
}
