/*
 * Holds the shared table that maps request entry numbers to service paths, plus the base server
 * URL. FormGenerator looks each entry up to build a request path. Its relay builder uses entry
 * 40's path as the request path and names the relayed entry's path inside the signature. The table
 * is filled once in a static block and read by number only, so gaps such as 2, 13 or 18 to 21 have
 * no path.
 */
package com.example.mideaoem.api;

import com.branoro.msmartsdk.common.utils.Urls;

import java.util.HashMap;
import java.util.Map;

/**
 * Base URL and path table of the XPG cloud client. Where an entry is the same service as an SDK
 * path it holds the SDK's Urls value; entries 23-39 are the service paths relayed through entry 40.
 */
public class BaseAPI {
	/** The XPG base URL (one value with TestPost's); a setting, runs and tests point it at 127.0.0.1. */
	protected static String server_url = "http://api.example:10050/v1";
	/**
	 * Filled once when the class loads; FormGenerator reads it by number, so any entry it is asked
	 * for must be present here.
	 */
	static final Map<Integer, String> PATHS = new HashMap<Integer, String>();
	/**
	 * Instance view of the same static map, not a copy, so a put through it changes what every
	 * instance and FormGenerator see.
	 */
	protected Map<Integer, String> map = PATHS;

	static {
		// Entries 1 and 6 name the same SDK login path; only entry 1 has a leading slash.
		PATHS.put(1, "/" + Urls.command_login);
		PATHS.put(3, Urls.command_register_email);
		PATHS.put(4, "user/email/check");
		PATHS.put(5, Urls.command_get_login_id);
		PATHS.put(6, Urls.command_login);
		PATHS.put(7, Urls.command_logout);
		PATHS.put(8, Urls.command_user_info_get);
		PATHS.put(9, Urls.command_modify_password);
		PATHS.put(10, Urls.command_reset_email_pwd);
		PATHS.put(11, Urls.command_get_homegroup_list);
		PATHS.put(12, Urls.command_add_homegroup);
		PATHS.put(14, Urls.command_appliance_list_get);
		PATHS.put(15, Urls.command_appliance_active);
		PATHS.put(16, Urls.command_appliance_delete);
		PATHS.put(17, Urls.command_appliance_transparent_send);
		PATHS.put(22, Urls.command_user_session_update);
		// Entries 23 to 39 are literal paths; FormGenerator sends them as the serviceUrl of an
		// entry-40 relay, never as the request path.
		PATHS.put(23, "/electricity/queryElec");
		PATHS.put(24, "/sleepcurve/getSleepCurveStatus");
		PATHS.put(25, "/sleepcurve/updateSleepCurve");
		PATHS.put(26, "/sleepcurve/startSleepCurve");
		PATHS.put(27, "/sleepcurve/closeSleepCurve");
		PATHS.put(30, "/acCheck/startACCheck");
		PATHS.put(31, "/acCheck/acCheckDetails");
		PATHS.put(32, "/applianceappoint/addApplianceAppoint");
		PATHS.put(33, "/applianceappoint/updateApplianceAppoint");
		PATHS.put(34, "/applianceappoint/getApplianceAppointList");
		PATHS.put(35, "/applianceappoint/startApplianceAppoint");
		PATHS.put(36, "/applianceappoint/closeApplianceAppoint");
		PATHS.put(37, "/t1schedule/queryT1Schedule");
		PATHS.put(38, "/t1schedule/addT1Schedule");
		PATHS.put(39, "/t1schedule/updateT1Schedule");
		PATHS.put(40, Urls.command_app_to_base);
		PATHS.put(41, Urls.command_app_update_check);
		PATHS.put(42, Urls.command_app_info_get);
		PATHS.put(43, Urls.command_user_profile_pic_upload);
		PATHS.put(46, Urls.command_user_info_modify);
		PATHS.put(47, Urls.command_appliance_info_modify);
		PATHS.put(48, "user/email/activate/send");
	}

	/**
	 * Changes the base URL for every user of the class at once, since the field is static.
	 */
	public static void setServerUrl(String url) {
		server_url = url;
	}
}
