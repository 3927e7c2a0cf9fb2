/*
 * Encrypts and decrypts request data with AES for the SDK calls, deriving the key on every call.
 * With an access token, the key comes from the token and the SDK's app key; without one, it is the
 * key stored in the SDK's shared preferences. Both directions go through dataKey(), so pass the
 * same token to encrypt and decrypt to use the same key.
 */
package com.example.mideaoem.api.security;

import android.text.TextUtils;

import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.example.mideaoem.api.handler.SecurityHandle;

/**
 * The SDK's data protection: AES with the session's dataKey, which the access token carries
 * (dataKey = daesWithKey(accessToken, appKey)); without a token, the dataKey the SDK stored at login.
 */
public class SecurityBuilder implements SecurityHandle {
	private static SecurityBuilder instance;

	/**
	 * Created on first use and then shared by every caller.
	 */
	public static SecurityBuilder getInstance() {
		if (instance == null)
			instance = new SecurityBuilder();
		return instance;
	}

	@Override
	public String encrypt(String data, String accessToken) {
		return EncodeAndDecodeUtils.getInstance().encodeAES(data, dataKey(accessToken));
	}

	@Override
	public String decrypt(String data, String accessToken) {
		return EncodeAndDecodeUtils.getInstance().decodeAES(data, dataKey(accessToken));
	}

	/**
	 * A null or empty token falls back to the stored key, or to the getParam default when none was
	 * stored. Nothing is cached, so each call derives the key again.
	 */
	private String dataKey(String accessToken) {
		MSmartSDK sdk = MSmartSDK.getInstance();
		if (TextUtils.isEmpty(accessToken))
			return (String) SharedPreferencesUtils.getParam(sdk.getAppContext(), Const.SP_KEY_DATA_KEY, "");
		return EncodeAndDecodeUtils.getInstance().daesWithKey(accessToken, sdk.getAppKey());
	}
}
