/*
 * getInstance returns one shared monitor. startMonitoring builds a WifiMonitor, records the
 * current Wi-Fi state and registers a receiver. Each broadcast runs onNetworkChanged, which
 * notifies listeners only when that state flips. getWifiMonitor returns null until startMonitoring
 * has run with a non-null context.
 */
package com.branoro.msmartsdk.common.net.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches connectivity broadcasts and tells the listeners when Wi-Fi connects or disconnects.
 * startMonitoring may be called any number of times; it watches the application of the last context.
 */
public class NetworkMonitor {
	private static NetworkMonitor sInstance;
	/**
	 * A copy-on-write list lets the notify loop iterate while listeners register or unregister,
	 * with no lock and no ConcurrentModificationException.
	 */
	private final CopyOnWriteArrayList<WifiNetworkEventListener> listeners = new CopyOnWriteArrayList<WifiNetworkEventListener>();
	private WifiMonitor wifiMonitor;
	private Context monitoredContext;
	private boolean wifiConnected;

	public static synchronized NetworkMonitor getInstance() {
		if (sInstance == null) sInstance = new NetworkMonitor();
		return sInstance;
	}

	public synchronized void startMonitoring(Context context) {
		if (context == null) return;
		Context appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
		// Calling again with any context of the same application does nothing, so its receiver is
		// not registered twice.
		if (appContext == monitoredContext) return;
		monitoredContext = appContext;
		wifiMonitor = new WifiMonitor(appContext);
		wifiConnected = wifiMonitor.isWifiConnected();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		appContext.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onNetworkChanged();
			}
		}, filter);
	}

	private void onNetworkChanged() {
		boolean connected = wifiMonitor.isWifiConnected();
		// Both broadcast actions can arrive for one change, so repeats are dropped: a second
		// broadcast after connecting sees true equal to true and returns.
		if (connected == wifiConnected) return;
		wifiConnected = connected;
		LogUtils.i("NetworkMonitor", "wifi connected: " + connected);
		for (WifiNetworkEventListener listener : listeners) {
			if (connected) listener.onWifiConnected(wifiMonitor.getConnectWifiInfo());
			else listener.onWifiDisconnected(wifiMonitor.getConnectWifiInfo());
		}
	}

	public WifiMonitor getWifiMonitor() {
		return wifiMonitor;
	}

	public void registerWifiNetworkEventListener(WifiNetworkEventListener listener) {
		if (listener != null && !listeners.contains(listener)) listeners.add(listener);
	}

	public void unRegisterWifiNetworkEventListener(WifiNetworkEventListener listener) {
		listeners.remove(listener);
	}
}
