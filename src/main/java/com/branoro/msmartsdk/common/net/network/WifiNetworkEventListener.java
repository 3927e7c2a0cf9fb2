/*
 * Registered on NetworkMonitor, which calls these on the main thread only when the connected state
 * changes.
 */
package com.branoro.msmartsdk.common.net.network;

import android.net.wifi.WifiInfo;

/**
 * Told when the phone joins or leaves a Wi-Fi network.
 */
public interface WifiNetworkEventListener {
	void onWifiConnected(WifiInfo wifiInfo);

	void onWifiDisconnected(WifiInfo wifiInfo);
}
