/*
 * Maps scan-result capability strings onto the three security kinds the device's Wi-Fi setup
 * accepts.
 */
package com.branoro.msmartsdk.common.utils;

import android.net.wifi.ScanResult;

/**
 * Security of an access point. The ordinal travels as DataBodyNetConfigWifiRequest.encryptMode, so
 * the order is part of the protocol: NONE 0, WEP 1, WPA 2.
 */
public enum WifiSecurityType {
	NONE, WEP, WPA;

	public static WifiSecurityType getScanResultSecurity(ScanResult scanResult) {
		// A null scan result counts as open (NONE).
		return getScanResultSecurity(scanResult == null ? null : scanResult.capabilities);
	}

	/** From scan capabilities such as "[WPA2-PSK-CCMP][ESS]". */
	public static WifiSecurityType getScanResultSecurity(String capabilities) {
		if (capabilities == null) return NONE;
		// WEP is checked first, so WEP wins when both markers appear. "[WPA2-PSK-CCMP][ESS]" gives
		// WPA and "[ESS]" gives NONE.
		if (capabilities.contains("WEP")) return WEP;
		if (capabilities.contains("PSK") || capabilities.contains("EAP") || capabilities.contains("WPA")) return WPA;
		return NONE;
	}
}
