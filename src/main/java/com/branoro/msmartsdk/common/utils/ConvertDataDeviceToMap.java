/*
 * Collects device fields into a HashMap under fixed key strings through chained put calls, then
 * returns that map from build.
 */
package com.branoro.msmartsdk.common.utils;

import java.util.HashMap;
import java.util.Map;

/** Builds the map the SDK hands to the app for a device; each field has its fixed key. */
public class ConvertDataDeviceToMap {

	/**
	 * Each constant carries the exact map key the app reads; changing a key string changes what
	 * the app sees.
	 */
	public enum DataDeviceFiled {
		SSID("deviceSSID"), DEVICE_NAME("deviceName"), DEVICE_ID("deviceID"), SN("SN"), DEVICE_TYPE("deviceType"),
		DEVICE_SUB_TYPE("deviceSubType"), DEVICE_DESC("deviceDesc"), IS_ADDED("isAdded"), IS_ACTIVATED("isActivated"),
		IS_ONLINE("isOnline"), TIME_OUT("timeOut"), IDENTIFICATION_TYPE("identificationType"), IP("ip"), PORT("port"),
		MAC("mac"), PROTOCOL_VERSION("protocolVersion"), FAMILY_ID("familyId"), BIND_USER_ID("bindUserId"),
		BIND_USER_NICKNAME("bindUserNickname"), PUSH_MESSAGE("pushMessage");

		private final String key;

		DataDeviceFiled(String key) {
			this.key = key;
		}
	}

	private final Map<String, Object> map = new HashMap<String, Object>();

	/**
	 * Returns this for chaining; putting the same field twice keeps the last value, and a null
	 * value is stored as an entry with a null value.
	 */
	public ConvertDataDeviceToMap put(DataDeviceFiled field, Object value) {
		map.put(field.key, value);
		return this;
	}

	/**
	 * Returns the builder's own map, so later put calls on this builder still change a map already
	 * returned.
	 */
	public Map<String, Object> build() {
		return map;
	}
}
