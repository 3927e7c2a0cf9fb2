/*
 * Keeps scan results keyed by BSSID behind one object lock, so put, clear, validity checks and
 * list copies from different threads never see a half-updated map.
 */
package com.branoro.msmartsdk.common.utils;

import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The last scan round's results by BSSID. They stand in for a new scan while younger than
 * VALID_MILLIS.
 */
public class CacheScanResultMap {
	private static final long VALID_MILLIS = 30 * 1000;
	/**
	 * LinkedHashMap keeps first-insertion order; a put with a known BSSID replaces the value but
	 * keeps its old position, so getList returns results in first-seen order.
	 */
	private final LinkedHashMap<String, CacheScanResult> results = new LinkedHashMap<String, CacheScanResult>();

	public synchronized void put(String bssid, CacheScanResult result) {
		results.put(bssid, result);
	}

	public synchronized void clear() {
		results.clear();
	}

	/**
	 * An empty map is never valid, so a cleared cache always forces a new scan.
	 */
	public synchronized boolean isCacheValid() {
		if (results.isEmpty()) return false;
		long now = System.currentTimeMillis();
		for (CacheScanResult result : results.values()) {
			// A single stale entry invalidates the whole cache: entries aged 10 s and 31 s give
			// false, because 31000 > 30000.
			if (now - result.cachedAt > VALID_MILLIS) return false;
		}
		return true;
	}

	public synchronized List<ScanResult> getList() {
		// Returns a new list on each call, so callers can change it without touching the map.
		ArrayList<ScanResult> list = new ArrayList<ScanResult>();
		for (CacheScanResult result : results.values()) {
			list.add(result.scanResult);
		}
		return list;
	}
}
