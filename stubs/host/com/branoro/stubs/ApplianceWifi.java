/*
 * The phone's Wi-Fi as runs and tests of this setup see it, set on Robolectric's shadows (there is
 * no radio under Robolectric): connected to a router, the appliance stand-ins' access points in the
 * scan results, and, when the run or test installs the PhoneWifi shadow
 * (@Config(shadows = ApplianceWifi.PhoneWifi.class)), joining an access point succeeds.
 */
package com.branoro.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.List;

public final class ApplianceWifi {
	public static final String ROUTER_SSID = "home_router";
	public static final String ROUTER_PASSWORD = "router_pass";
	public static final String CAPABILITIES = "[WPA2-PSK-CCMP][ESS]";

	private ApplianceWifi() {
	}

	/** Wi-Fi on and connected to the router; the router and each appliance's access point in the scan results. */
	public static void connectToRouter(Context context, ApplianceStandIn... appliances) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		List<ScanResult> results = new ArrayList<ScanResult>();
		results.add(ShadowScanResult.newInstance(ROUTER_SSID, bssid(0), CAPABILITIES, -40, 2412));
		for (int i = 0; i < appliances.length; i++) {
			results.add(ShadowScanResult.newInstance(appliances[i].getSSID(), bssid(i + 1), CAPABILITIES, -50, 2437));
		}
		shadowOf(wifi).setScanResults(results);
		connect(context, ROUTER_SSID, bssid(0));
	}

	private static String bssid(int n) {
		return String.format("02:00:00:00:00:%02x", n);
	}

	/** The phone is now on this access point. */
	private static void connect(Context context, String ssid, String bssid) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(bssid);
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(wifi).setConnectionInfo(info);
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(network);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
	}

	/**
	 * Joins the access point that enableNetwork names, as the system would, and says so by broadcast;
	 * scan results come as a fresh list each time, as from the system.
	 */
	@Implements(WifiManager.class)
	public static class PhoneWifi extends ShadowWifiManager {
		@Implementation
		@Override
		protected List<ScanResult> getScanResults() {
			return new ArrayList<ScanResult>(super.getScanResults());
		}

		@Implementation
		@Override
		protected boolean enableNetwork(int netId, boolean attemptConnect) {
			// Unlike Android, where enableNetwork with attemptConnect only starts a connection
			// attempt that finishes later and may fail, this shadow marks the phone connected
			// before it returns and sends CONNECTIVITY_ACTION at once. It never checks the
			// configured network's key, so a wrong password still connects.
			boolean enabled = super.enableNetwork(netId, attemptConnect);
			for (WifiConfiguration config : getConfiguredNetworks()) {
				if (config.networkId == netId && attemptConnect) {
					String ssid = config.SSID.replace("\"", "");
					String bssid = bssid(0);
					for (ScanResult result : getScanResults()) {
						if (ssid.equals(result.SSID)) bssid = result.BSSID;
					}
					Context context = RuntimeEnvironment.getApplication();
					ApplianceWifi.connect(context, ssid, bssid);
					context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
				}
			}
			return enabled;
		}
	}
}
