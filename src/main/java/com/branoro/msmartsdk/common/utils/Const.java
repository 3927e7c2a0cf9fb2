/*
 * Gathers the SharedPreferences key strings for the signed-in session and account, so every writer
 * and reader of a value uses the same key.
 */
package com.branoro.msmartsdk.common.utils;

/**
 * SharedPreferences keys of the SDK. User id and current family id are stored as Long, the rest as String.
 */
public final class Const {
	public static final String SP_KEY_ACCESS_TOKEN = "accessToken";
	public static final String SP_KEY_CURRENT_FAMILY_ID = "currentFamilyId";
	public static final String SP_KEY_DATA_KEY = "dataKey";
	public static final String SP_KEY_LOGIN_ID = "loginId";
	public static final String SP_KEY_SESSION_ID = "sessionId";
	public static final String SP_KEY_USER_ACCOUNT = "userAccount";
	public static final String SP_KEY_USER_ID = "userId";
	public static final String SP_KEY_USER_NICK_NAME = "userNickName";
	public static final String SP_KEY_USER_PWD = "userPwd";

	/**
	 * Holds constants only and is never instantiated.
	 */
	private Const() {
	}
}
