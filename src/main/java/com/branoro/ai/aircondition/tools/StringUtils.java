/*
 * Turns SDK and server result codes into text for the user, and checks e-mail addresses.
 * errorCodeToString asks stringOf for one of the app's string resources. When there is one and the
 * SDK holds an application context, that string is loaded; otherwise Code supplies the text.
 */
package com.branoro.ai.aircondition.tools;

import java.util.regex.Pattern;

import android.content.Context;

import com.branoro.aircondition.R;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.openapi.MSmartSDK;

/**
 * Text helpers of the screens: the user text of an error code, and the e-mail check.
 */
public class StringUtils {
	/**
	 * One or more word characters, dots, plus or minus signs, then an @ and a domain label, then
	 * at least one dot and label. "a.b+c@x-y.com" matches, "a@b" fails because it has no dot part,
	 * and "a@b..com" fails because every label needs a character.
	 */
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isEmail(String s) {
		// A null input gives false rather than an exception.
		return s != null && EMAIL.matcher(s).matches();
	}

	/**
	 * The configuration codes of WifiActivity's table and the session codes give the app's own
	 * strings; every other SDK or server code gives Code's text.
	 */
	public static String errorCodeToString(int code) {
		// 0 means the app has no string of its own for this code.
		int res = stringOf(code);
		Context context = MSmartSDK.getInstance().getAppContext();
		// Both conditions must hold. Without a context, even a code with an app string falls
		// through to Code's text.
		if (res != 0 && context != null) {
			return context.getString(res);
		}
		return Code.getCodeMessage(code);
	}

	/**
	 * Returns a resource id, or 0 for any code not listed. Several codes share a string: 3106,
	 * 3204 and 3205 give the same text, and so do 4008 and 4015. Codes that are not listed, such
	 * as 3, 10 or 4024, reach the default and return 0.
	 */
	private static int stringOf(int code) {
		switch (code) {
		case 3106: case 3204: case 3205: return R.string.The_request_is_over_time_Please_Login;
		case 4001: return R.string.wifi_is_not_open;
		case 4002: return R.string.qr_code_is_invalid;
		case 4003: return R.string.obtain_token_failure;
		case 4004: return R.string.obtaining_token;
		case 4005: return R.string.token_parameter_invalid;
		case 4006: return R.string.device_parameter_invalid;
		case 4007: return R.string.verifying_device;
		case 4008: case 4015: return R.string.hotspot_parameter_invalid;
		case 4009: return R.string.scanning_hotspot;
		case 4010: return R.string.scanning_hotspot_failure;
		case 4011: return R.string.obtaining_scanning_results;
		case 4012: return R.string.checking_server_failure_;
		case 4013: return R.string.can_t_binding_without_verfiying_device;
		case 4014: return R.string.binding_device;
		case 4016: return R.string.connecting_hotspot_failure;
		case 4017: return R.string.connecting_device;
		case 4018: return R.string.scanning_hotspot_;
		case 4019: return R.string.binding_failure;
		case 4020: return R.string.binding_parameter_invalid;
		case 4021: return R.string.hotpsot_password_error;
		case 4022: return R.string.resetting;
		case 4023: return R.string.obtaining_model_failure;
		case 4025: return R.string.configuration_failure;
		case 4026: return R.string.request_binding_device_failure;
		case 4027: return R.string.scan_wifi_over_time_;
		case 4028: return R.string.connect_wifi_over_time_;
		case 4029: return R.string.internet_is_not_connected_;
		case 1: return R.string.http_response_failure_;
		case 2: return R.string.establish_socket_failure;
		case 4: return R.string.tcp_sending_data_timeout;
		case 5: return R.string.obtaining_device_information_timeout;
		case 6: return R.string.write_did_timeout;
		case 7: return R.string.write_wifi_configuration_information_timeout;
		case 8: return R.string.write_wifi_configuration_information_failure;
		case 9: return R.string.wifi_mode_transition_failure;
		case 11: return R.string.broadcasting_and_scanning_device_timeout;
		default: return 0;
		}
	}
}
