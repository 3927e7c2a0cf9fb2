/*
 * Reads and writes string values in one private preferences file of the app. get and put are short
 * forms of the two long-named methods, so both pairs share the same file and the same keys.
 */
package com.branoro.ai.aircondition.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's string preferences. Both method pairs reach one store, so a value put is a value got.
 */
public class SharedPreferencesTool {
	private static final String NAME = "aircondition";

	/**
	 * The file is looked up by NAME on every call, and MODE_PRIVATE limits it to this app.
	 */
	private static SharedPreferences store(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** "" when the key was never saved: the callers pass "0" here and test the result for "". */
	public static String getStringBySharedPreferences(Context context, String key, String defValue) {
		return store(context).getString(key, "");
	}

	public static void saveStringBySharedPreferences(Context context, String key, String value) {
		// commit writes before it returns, so a get that follows sees the new value.
		store(context).edit().putString(key, value).commit();
	}

	/** "" when the key was never put. */
	public static String get(Context context, String key) {
		return getStringBySharedPreferences(context, key, "");
	}

	public static void put(Context context, String key, String value) {
		saveStringBySharedPreferences(context, key, value);
	}
}
