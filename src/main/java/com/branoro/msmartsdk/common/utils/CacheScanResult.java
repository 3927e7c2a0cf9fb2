/*
 * Pairs a Wi-Fi scan result with the wall-clock milliseconds at construction, which
 * CacheScanResultMap checks against its 30-second window.
 */
package com.branoro.msmartsdk.common.utils;

import android.net.wifi.ScanResult;

/**
 * A scan result and the time it was cached.
 */
public class CacheScanResult {
	final ScanResult scanResult;
	final long cachedAt;

	public CacheScanResult(ScanResult scanResult) {
		this.scanResult = scanResult;
		this.cachedAt = System.currentTimeMillis();
	}
}
