/*
 * Checks that NetworkMonitor turns connectivity broadcasts into Wi-Fi listener events only when
 * the state changes. The shadow ConnectivityManager first reports Wi-Fi as disconnected.
 * Monitoring starts and a listener is registered, then Wi-Fi is switched to connected and the same
 * broadcast is sent twice. A single "up" event and a connected WifiMonitor show that the repeated
 * broadcast was ignored.
 */
package com.branoro.msmartsdk.common.net.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Looper;

import com.branoro.msmartsdk.common.configure.BroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {
	@Test
	public void wifiChangesReachListenersOnce() {
		// A discovery manager left by another test scans on Wi-Fi connect: keep it on this machine.
		BroadcastManager.setBroadcastAddress("127.0.0.1", 6445);
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Set before startMonitoring, so monitoring begins from a disconnected state and the later
		// connect counts as a change.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		NetworkMonitor.getInstance().startMonitoring(app);
		final List<String> events = new ArrayList<String>();
		NetworkMonitor.getInstance().registerWifiNetworkEventListener(new WifiNetworkEventListener() {
			public void onWifiConnected(WifiInfo wifiInfo) {
				events.add("up");
			}

			public void onWifiDisconnected(WifiInfo wifiInfo) {
				events.add("down");
			}
		});
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The network info is changed first, so the broadcast finds Wi-Fi connected when it is
		// handled.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// This second, identical broadcast carries no change and must not add a second event.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Broadcast receivers run on the main looper, so idling delivers both intents before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[up]", events.toString());
		assertTrue(NetworkMonitor.getInstance().getWifiMonitor().isWifiConnected());
	}
}
