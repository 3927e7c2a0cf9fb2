/*
 * Tells whether Wi-Fi scan results can be read. Below API 23 location is granted at install, so
 * the check passes; on later versions either fine or coarse location is enough.
 */
package com.example.mideaoem.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class ComUtils {
	/** Android 6+ needs the location permission to read Wi-Fi scan results. */
	public static boolean isWifiPermissionAvailable(Context context) {
		if (Build.VERSION.SDK_INT < 23)
			return true;
		return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}
}
