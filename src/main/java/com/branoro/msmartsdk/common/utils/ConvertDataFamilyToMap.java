/*
 * Collects family and binding fields into a HashMap under fixed key strings through chained put
 * calls, then returns that map from build.
 */
package com.branoro.msmartsdk.common.utils;

import java.util.HashMap;
import java.util.Map;

/** Builds the map the SDK hands to the app for a family or a device's binding; each field has its fixed key. */
public class ConvertDataFamilyToMap {

	/**
	 * BIND_USER_ID uses the same "bindUserId" key as ConvertDataDeviceToMap, so both maps give the
	 * app the bound user under one name.
	 */
	public enum DataFamilyFiled {
		FAMILY_ID("familyId"), FAMILY_NUMBER("familyNumber"), FAMILY_NAME("familyName"),
		FAMILY_DESCRIPTION("familyDescription"), FAMILY_ADDRESS("familyAddress"), FAMILY_COORDINATE("familyCoordinate"),
		FAMILY_CREATE_TIME("familyCreateTime"), FAMILY_CREATE_USER_EMAIL("familyCreateUserEmail"),
		FAMILY_CREATE_USER_MOBILE("familyCreateUserMobile"), FAMILY_CREATE_USER_NICKNAME("familyCreateUserNickname"),
		IS_DEFAULT("isDefault"), IS_PARENT("isParent"), BIND_USER_ID("bindUserId"), BIND_USER_ACCOUNT("bindUserAccount"),
		BIND_USER_NAME("bindUserName");

		private final String key;

		DataFamilyFiled(String key) {
			this.key = key;
		}
	}

	private final Map<String, Object> map = new HashMap<String, Object>();

	/**
	 * Returns this for chaining; a repeated field keeps the last value, and a null value is stored
	 * as a null entry.
	 */
	public ConvertDataFamilyToMap put(DataFamilyFiled field, Object value) {
		map.put(field.key, value);
		return this;
	}

	/**
	 * Returns the builder's own map, so puts made after build still show up in it.
	 */
	public Map<String, Object> build() {
		return map;
	}
}
