/*
 * Stand-in for the analytics service's client (the served jar starts background threads and prints errors
 * under Robolectric). Called members only: it records the visible screen and the signed-in profile locally
 * and reports them to the log; nothing is sent anywhere.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static String resumed;
	private static String profile;

	public static void onResume(Context context) {
		resumed = context.getClass().getName();
		Log.d(TAG, "resume " + resumed);
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getName());
		resumed = null;
	}

	public static void onProfileSignIn(String id) {
		profile = id;
		Log.d(TAG, "profile " + profile);
	}
}
