/*
 * Turns each client call into the parameter map of one signed request. Every builder starts from
 * base, which sets the request path from the BaseAPI entry number and adds the format and
 * timestamp fields. Builders for logged-in calls then add the session id through in, and each adds
 * its own fields. getParams, or getParamsForAppToBase for relayed calls, returns the finished map.
 * Passwords are hashed with the SDK helpers; sensitive fields and relayed bodies are encrypted
 * with the SecurityHandle and the caller's access token.
 */
package com.example.mideaoem.api;

import android.text.TextUtils;

import com.branoro.msmartsdk.common.net.http.MSmartParameters;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.example.mideaoem.api.handler.SecurityHandle;
import com.example.mideaoem.api.messagemanager.MsgManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the signed form of each XPG request; the last argument is the BaseAPI entry. Field names
 * and signing are the SDK's (MSmartParameters) for the same services.
 */
public class FormGenerator {
	/**
	 * Encrypts fields with an access token; every builder of this instance shares it.
	 */
	private final SecurityHandle security;

	private FormGenerator(SecurityHandle security) {
		this.security = security;
	}

	/**
	 * Returns a new generator on each call rather than a shared one, so each caller brings its own
	 * SecurityHandle.
	 */
	public static FormGenerator getInstance(SecurityHandle security) {
		return new FormGenerator(security);
	}

	/**
	 * The path is "/v1/" followed by the table value, so an entry missing from BaseAPI.PATHS gives
	 * the path /v1/null.
	 */
	private MSmartParameters base(int entry) {
		MSmartParameters params = new MSmartParameters("/v1/" + BaseAPI.PATHS.get(entry));
		params.put("format", "2");
		// A new formatter on each call gives a 14-digit stamp in the US locale, and concurrent
		// builders share no SimpleDateFormat state.
		params.put("stamp", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
		return params;
	}

	/**
	 * The base form plus the session id that every logged-in call carries.
	 */
	private MSmartParameters in(String sessionId, int entry) {
		MSmartParameters params = base(entry);
		params.put("sessionId", sessionId);
		return params;
	}

	/**
	 * Shared form for calls that only name an account by e-mail: availability check, login id,
	 * password reset and activation mail.
	 */
	private Map<String, String> account(String email, int entry) {
		MSmartParameters params = base(entry);
		params.put("loginAccount", email);
		return params.getParams();
	}

	public Map<String, String> CheckEmailAvailableRequest(String email, int entry) {
		return account(email, entry);
	}

	public Map<String, String> UserRegisterRequest(String userName, String password, int entry) {
		MSmartParameters params = base(entry);
		params.put("email", userName);
		// Registration sends the SDK's SHA hash of the password, not the plain text.
		params.put("password", EncodeAndDecodeUtils.getInstance().encodeSHA(password));
		return params.getParams();
	}

	public Map<String, String> getLoginIDRequest(String email, int entry) {
		return account(email, entry);
	}

	public Map<String, String> userLoginRequest(String userName, String password, String loginId, int entry, String deviceToken) {
		MSmartParameters params = base(entry);
		params.put("loginAccount", userName);
		// The login hash mixes in the login id and the SDK app key, so the getLoginIDRequest call
		// must come first and its id must be current.
		params.put("password", EncodeAndDecodeUtils.getInstance().esha(password, loginId, MSmartSDK.getInstance().getAppKey()));
		// A null or empty token is sent as the text false, so the field is always present.
		params.put("pushToken", TextUtils.isEmpty(deviceToken) ? "false" : deviceToken);
		params.put("pushType", "1");
		return params.getParams();
	}

	public Map<String, String> userLogoutRequest(String sessionId, int entry) {
		return in(sessionId, entry).getParams();
	}

	public Map<String, String> getUserInfoRequest(String sessionId, int entry) {
		return in(sessionId, entry).getParams();
	}

	public Map<String, String> modufyPassword(String sessionId, String accessToken, String oldPasswd, String newPasswd, int entry) {
		MSmartParameters params = in(sessionId, entry);
		// Both passwords are encrypted with the same access token.
		params.put("oldPassword", security.encrypt(oldPasswd, accessToken));
		params.put("newPassword", security.encrypt(newPasswd, accessToken));
		return params.getParams();
	}

	public Map<String, String> resetPassword(String email, int entry) {
		return account(email, entry);
	}

	public Map<String, String> getHomeListRequest(String sessionId, int entry) {
		return in(sessionId, entry).getParams();
	}

	public Map<String, String> createFamilyRequest(String sessionId, String name, String des, String address, int entry) {
		MSmartParameters params = in(sessionId, entry);
		params.put("name", name);
		params.put("des", des);
		params.put("address", address);
		return params.getParams();
	}

	public Map<String, String> getApplianceListRequest(String sessionId, String homegroupId, int entry) {
		MSmartParameters params = in(sessionId, entry);
		params.put("homegroupId", homegroupId);
		return params.getParams();
	}

	public Map<String, String> activeApplianceRequest(String sessionId, String accessToken, String applianceSn, String referSn,
			String homegroupId, String applianceName, String applianceType, int entry) {
		MSmartParameters params = in(sessionId, entry);
		// Both serial numbers are encrypted; the home, name and type fields are sent as given.
		params.put("applianceSn", security.encrypt(applianceSn, accessToken));
		params.put("referSn", security.encrypt(referSn, accessToken));
		params.put("homegroupId", homegroupId);
		params.put("applianceName", applianceName);
		params.put("applianceType", applianceType);
		return params.getParams();
	}

	public Map<String, String> deleteAppianceRequest(String sessionId, String applianceId, int entry) {
		MSmartParameters params = in(sessionId, entry);
		params.put("applianceId", applianceId);
		return params.getParams();
	}

	/** order travels as the SDK's WAN frame (hex), as the SDK's cloud fallback sends it. */
	public Map<String, String> applianceSendRequest(String sessionId, String accessToken, String applianceId, String funId,
			byte[] order, int entry, MsgManager msgManager) {
		MSmartParameters params = in(sessionId, entry);
		params.put("applianceId", applianceId);
		params.put("funId", funId);
		// A new MsgManager gives a new message id, while reusing one manager repeats its id.
		params.put("order", msgManager.pack(applianceId, order));
		return params.getParams();
	}

	public Map<String, String> refreshSession(String sessionId, int entry) {
		return in(sessionId, entry).getParams();
	}

	/** App-to-base relay of service entry n: data = the protected JSON body, serviceUrl signed as the SDK signs it. */
	public Map<String, String> app2baseTranmit(String sessionId, String accessToken, String json, int entry) {
		// Entry 40 is always the request path here; the entry argument only names the relayed
		// service.
		MSmartParameters params = in(sessionId, 40);
		params.put("proType", "0x01");
		// The relay carries the whole service body as this one encrypted field.
		params.put("data", security.encrypt(json, accessToken));
		// For entry 23, for example, serviceUrl is /electricity/queryElec, handed to the SDK
		// signer inside this small JSON object.
		return params.getParamsForAppToBase("{\"serviceUrl\":\"" + BaseAPI.PATHS.get(entry) + "\"}");
	}

	public Map<String, String> app_checkforupdate(int entry) {
		MSmartParameters params = base(entry);
		// appType is always 1 for every update check.
		params.put("appType", "1");
		return params.getParams();
	}

	public Map<String, String> app_update(String versionCode, int entry) {
		MSmartParameters params = base(entry);
		params.put("versionCode", versionCode);
		return params.getParams();
	}

	public Map<String, String> user_icon(String sessionId, int entry) {
		return in(sessionId, entry).getParams();
	}

	public Map<String, String> userModifyInfo(String sessionId, String nickName, int entry) {
		MSmartParameters params = in(sessionId, entry);
		params.put("nickname", nickName);
		return params.getParams();
	}

	public Map<String, String> deviceModifyInfo(String applianceId, String sessionId, String applianceName, String applianceDes, int entry) {
		MSmartParameters params = in(sessionId, entry);
		params.put("applianceId", applianceId);
		params.put("applianceName", applianceName);
		// A null or empty description leaves the field out of the form.
		if (!TextUtils.isEmpty(applianceDes))
			params.put("applianceDes", applianceDes);
		return params.getParams();
	}

	public Map<String, String> sendActiveEmail(String email, int entry) {
		return account(email, entry);
	}
}
