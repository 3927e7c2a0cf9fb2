/*
 * Collects user fields into a HashMap under fixed key strings through chained put calls, then
 * returns that map from build.
 */
package com.branoro.msmartsdk.common.utils;

import java.util.HashMap;
import java.util.Map;

/** Builds the map the SDK hands to the app for a user; each field has its fixed key. */
public class ConvertDataUserToMap {

	public enum DataUserFiled {
		USER_ID("userId"), USER_NICKNAME("userNickName"), USER_EMAIL("userEmail"), USER_MOBILE("userMobile"),
		USER_PHONE("userPhone"), USER_SEX("userSex"), USER_AGE("userAge"), USER_ADDRESS("userAddress"),
		USER_REGISTER_TIME("userRegisterTime"), USER_PIC_URL("userPicUrl"), USER_SIGNATURE("userSignature"),
		IS_PARENT("isParent");

		private final String key;

		DataUserFiled(String key) {
			this.key = key;
		}
	}

	private final Map<String, Object> map = new HashMap<String, Object>();

	/**
	 * Returns this for chaining; a repeated field overwrites the earlier value.
	 */
	public ConvertDataUserToMap put(DataUserFiled field, Object value) {
		map.put(field.key, value);
		return this;
	}

	/**
	 * Returns the builder's own map, so later puts also change a map already returned.
	 */
	public Map<String, Object> build() {
		return map;
	}
}
