/*
 * Holds the Bundle key names that results travel under and turns an integer error code into a
 * readable English text. Everything is static and the class cannot be instantiated, so callers use
 * the constants and Code.getCodeMessage directly. MSmartError calls getCodeMessage when it is
 * built from a code alone.
 */
package com.branoro.msmartsdk.common.exception;

/**
 * SDK error codes with their readable texts, and the Bundle keys results travel under.
 * Codes the server sends keep their own number; getCodeMessage gives a text for the SDK's own.
 */
public final class Code {

	/**
	 * Key names for a result Bundle; whoever fills a Bundle and whoever reads it must use these
	 * same strings, or lookups find nothing.
	 */
	public static final String BUNDLE_KEY_DATA = "data";
	public static final String BUNDLE_KEY_ERROR = "error";
	public static final String BUNDLE_KEY_ERROR_CODE = "errorCode";
	public static final String BUNDLE_KEY_ERROR_MSG = "errorMsg";
	public static final String BUNDLE_KEY_MESSAGE_ID = "messageId";
	public static final String BUNDLE_KEY_DEVICE_ID = "deviceId";

	/** No reply from the server (transport failure); getAllDeviceList then falls back to the local list. */
	public static final int SDK_NETWORK_SERVER_ERROR = 1005;

	/**
	 * The private constructor keeps the class from being instantiated.
	 */
	private Code() {
	}

	/** Maps a server code to the SDK code; both use one numbering. */
	public static Integer getSDKCode(int serverCode) {
		// Returns the input boxed and unchanged, so getSDKCode(3102) is 3102; it never returns
		// null.
		return Integer.valueOf(serverCode);
	}

	public static String getCodeMessage(int code) {
		// A switch over int codes in which only the listed codes get a specific text and every
		// other value falls through to default.
		switch (code) {
		// The 1xxx codes cover SDK state, parameters, network reach, product support, reply
		// parsing and the local database.
		case 1001: return "SDK is not initialized";
		case 1002: return "invalid parameter";
		// Uses the named constant so this text stays tied to the code that
		// BaseJsonHttpResponseHandler reports for a failed request.
		case SDK_NETWORK_SERVER_ERROR: return "network error, cannot reach the server";
		case 1008: return "not a supported product";
		case 1009: return "server reply cannot be parsed";
		case 1011: return "local database update failed";
		// The 3xxx codes cover verification, account, password, push, session, avatar and family
		// lookup failures.
		case 3007: return "verification failed";
		case 3100: return "account is already registered";
		case 3101: return "account does not exist";
		case 3102: return "password is wrong";
		case 3103: return "push message is invalid";
		case 3104: return "push message is not for the current user";
		case 3105: return "new password equals the old password";
		case 3106: return "session is invalid, please sign in again";
		case 3107: return "home id is invalid";
		case 3108: return "avatar file is empty or too large";
		case 3109: return "avatar file does not exist";
		case 3110: return "account is not activated, please click the link in the activation e-mail";
		case 3111: return "account is already activated";
		case 3204: return "session has expired, please sign in again";
		case 3205: return "account signed in elsewhere, please sign in again";
		case 3302: return "family does not exist";
		// The 40xx codes cover Wi-Fi, device discovery, device configuration, channels, sending
		// and sharing. Some texts repeat: 4033 and 4063 both read device not found, and 4043 and
		// 4050 both read connect access point failed, so tell errors apart by code, not by text.
		case 4001: return "SSID is invalid";
		case 4002: return "QR code is invalid";
		case 4019: return "device SSID or router SSID is empty";
		case 4031: return "create channel failed";
		case 4032: return "get device information failed";
		case 4033: return "device not found";
		case 4034: return "write device id failed";
		case 4035: return "write Wi-Fi configuration failed";
		case 4036: return "device rejected the Wi-Fi configuration";
		case 4037: return "switch device from AP to station mode failed";
		case 4038: return "configure device failed: invalid parameter";
		case 4039: return "find device in router timeout";
		case 4040: return "request interrupted";
		case 4041: return "Wi-Fi is disabled";
		case 4042: return "access point not found";
		case 4043: return "connect access point failed";
		case 4044: return "Wi-Fi password is wrong";
		case 4046: return "no permission to get scan results";
		case 4047: return "connect access point timeout";
		case 4048: return "get connected access point failed";
		case 4049: return "change Wi-Fi state timeout";
		case 4050: return "connect access point failed";
		case 4051: return "send data failed";
		case 4053: return "user is not logged in";
		case 4056: return "device channel not found";
		case 4058: return "parse push message failed";
		case 4060: return "device parameter is invalid";
		case 4063: return "device not found";
		case 4065: return "WAN is not supported";
		case 4066: return "neither LAN nor WAN is supported";
		case 4067: return "device is offline";
		case 4068: return "Wi-Fi is not connected";
		case 4069: return "UDP response timeout";
		case 4070: return "device needs identification";
		case 4071: return "device identification timeout";
		case 4072: return "start device identification failed";
		case 4074: return "request to share device failed";
		case 4076: return "device is not bound, cannot share";
		case 4077: return "device is bound by another account";
		case 4078: return "device did not answer in time";
		case 4079: return "device did not answer the device id in time";
		case 4080: return "device did not answer the Wi-Fi configuration in time";
		case 4081: return "device did not answer the mode switch in time";
		case 4084: return "decrypt device reply failed";
		case 4088: return "phone is not connected to the expected Wi-Fi";
		case 4089: return "encode error";
		case 4097: return "phone must be connected to the router";
		case 4099: return "phone must be connected to the configured network";
		// The 43xx codes cover resume state, channel timeout, binding and the request to switch
		// the phone's Wi-Fi.
		case 4300: return "resume called in an illegal state";
		case 4301: return "create channel timeout";
		case 4302: return "bind device failed";
		case 4303: return "please switch the phone's Wi-Fi to continue";
		// The 7xxx codes cover family operations and device activation; 7008, 7012 and 7013 have
		// no text here and land in default.
		case 7000: return "family id is empty";
		case 7001: return "user not found";
		case 7002: return "quit family failed: invalid parameter";
		case 7003: return "delete family failed: invalid parameter";
		case 7004: return "invite to family failed: invalid parameter";
		case 7005: return "answer family invitation failed: invalid parameter";
		case 7006: return "delete family member failed: invalid parameter";
		case 7007: return "create family failed: invalid parameter";
		case 7009: return "family not found";
		case 7010: return "modify family name failed: invalid parameter";
		case 7011: return "update family failed";
		case 7014: return "set default family failed: invalid parameter";
		case 7015: return "search family failed: invalid parameter";
		case 7016: return "the family owner cannot quit the family";
		case 7017: return "only the family creator may do this";
		case 7018: return "family member not found";
		case 7019: return "no permission to modify the family";
		case 7020: return "get family members failed: invalid parameter";
		case 7021: return "switch family failed: invalid parameter";
		case 7022: return "activate device failed";
		// Negative or unlisted codes also come here, and the number stays in the text:
		// getCodeMessage(9999) gives "unknown error: 9999".
		default: return "unknown error: " + code;
		}
	}
}
