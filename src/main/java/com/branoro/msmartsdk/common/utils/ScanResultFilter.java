/*
 * Keeps a scan result only when it passes both the "SSID" and "BSSID" rule lists; within one list
 * any value can match.
 */
package com.branoro.msmartsdk.common.utils;

import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rules for Wi-Fi scan results: under "SSID" and "BSSID" a result must equal one of the values.
 */
public class ScanResultFilter {
	private final HashMap<String, List<String>> rules = new HashMap<String, List<String>>();

	/**
	 * Repeated values are kept as duplicates, which does not change the outcome.
	 */
	public void addRules(String key, String value) {
		List<String> values = rules.get(key);
		if (values == null) {
			values = new ArrayList<String>();
			rules.put(key, values);
		}
		values.add(value);
	}

	/**
	 * Returns the live map, so changes to it change later filtering.
	 */
	public HashMap<String, List<String>> getRules() {
		return rules;
	}

	public List<ScanResult> filterResults(List<ScanResult> results) {
		ArrayList<ScanResult> kept = new ArrayList<ScanResult>();
		if (results == null) return kept;
		for (ScanResult result : results) {
			// Results must pass both keys, and a key with no rules lets everything through. Rules
			// under other keys are stored but never applied.
			if (matches(rules.get("SSID"), result.SSID) && matches(rules.get("BSSID"), result.BSSID)) kept.add(result);
		}
		return kept;
	}

	private static boolean matches(List<String> values, String value) {
		if (values == null) return true;
		for (String v : values) {
			// Matching ignores case. Null rule values are skipped, and a null SSID or BSSID on a
			// result never matches a rule.
			if (v != null && v.equalsIgnoreCase(value)) return true;
		}
		return false;
	}
}
