/*
 * Keeps key-value rules in a map and passes only devices that satisfy all of them. Each key holds
 * one value, and a later addRules call replaces it.
 */
package com.branoro.msmartsdk.common.utils;

import com.branoro.msmartsdk.common.datas.DataDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rules for discovered devices: "SSID", "SN" or "DID" (decimal device id) must equal the given
 * value; "ALL" lets every device through.
 */
public class BroadcastFilter {
	private final Map<String, String> filterMap = new HashMap<String, String>();

	public void addRules(String key, String value) {
		filterMap.put(key, value);
	}

	public Map<String, String> getFilterMap() {
		return filterMap;
	}

	public List<DataDevice> filterResults(List<DataDevice> devices) {
		ArrayList<DataDevice> result = new ArrayList<DataDevice>();
		for (DataDevice device : devices) {
			if (matches(device)) result.add(device);
		}
		return result;
	}

	private boolean matches(DataDevice device) {
		for (Map.Entry<String, String> rule : filterMap.entrySet()) {
			String value;
			if ("SSID".equals(rule.getKey())) value = device.getSSID();
			else if ("SN".equals(rule.getKey())) value = device.getSN();
			else if ("DID".equals(rule.getKey())) value = device.getDecDeviceId();
			else continue;
			// A null device field fails its rule, e.g. rule SN "123" rejects a device whose SN is
			// null.
			if (value == null || !value.equals(rule.getValue())) return false;
		}
		return true;
	}
}
