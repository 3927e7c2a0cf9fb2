/*
 * Wi-Fi helpers for adding a device: they compare SSIDs whether or not they are quoted, read the
 * SSID the phone is on, and join a device's access point through the SDK, passing the outcome to
 * an MSmartMapListener.
 */
package com.example.mideaoem.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartMapListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Wi-Fi helpers of the add-device flow; joining goes through the SDK's WifiConnectivityManager.
 */
public class DeviceConnectUtil {
	public static boolean isSSIDMatch(String deviceSsid, String scannedSsid) {
		// Android reports the joined network's SSID in quotes but scan results without them, so
		// both are unquoted first: "\"net_ac\"" matches "net_ac", and null on either side never
		// matches.
		return deviceSsid != null && scannedSsid != null && unquote(deviceSsid).equals(unquote(scannedSsid));
	}

	public static String getCurrentSSID(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return Util.getSSIDFromWifiInfo(wifi.getConnectionInfo());
	}

	/** Joins the access point; the listener hears once, when joined or on failure. */
	public static void connectAPBySSID(Context context, String ssid, String pwd, final MSmartMapListener listener) {
		WifiConnectivityManager.getInstance().connect(ssid, pwd, "", false, new RequestCallback<Bundle>() {
			@Override
			public void onComplete(Bundle result) {
				Map<String, Object> map = new HashMap<String, Object>();
				// The SDK's result bundle is dropped; the listener learns only of success, through
				// an empty map.
				listener.onComplete(map);
			}

			@Override
			public void onError(MSmartError error) {
				listener.onError(error.getErrorCode(), error.getErrorMsg());
			}
		});
	}

	private static String unquote(String ssid) {
		// The length check stops a single quote character from reaching substring(1, 0), which
		// throws; that character is returned as is.
		return ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
	}
}
