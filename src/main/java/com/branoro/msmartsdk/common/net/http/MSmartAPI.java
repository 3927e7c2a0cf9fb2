/*
 * Supplies the shared parameter building for the HTTP request classes. A subclass calls
 * generateCommand to form the "/v1/" path, seeds an MSmartParameters from getBaseParams or
 * getBaseParamsIn, and adds its fields. It then converts the result with getRequestParams or
 * getRequestParamsForAppToBase. The SDK instance and app context are read once, when an instance
 * is created.
 */
package com.branoro.msmartsdk.common.net.http;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 所有网络请求基础类，封装通用参数
 */
public class MSmartAPI {
	
	private static String TAG = "MSmartAPI";

	public static final String FORMAT_XML = "1";
	public static final String FORMAT_JSON = "2";

    public static final String CLIENT_TYPE_PHONE = "1";
    public static final String CLIENT_TYPE_PAD = "4";
    
    public final static String SRC_VALUE = "0";
    public final static String SRC_THIRD_VALUE = "1";
    public final static String PUSH_TOKEN_DEFAULT_VALUE = "false";
    
    public final static String LANGUAGE_CN = "zh_CN";
    public final static String LANGUAGE_EN = "en_US";
    

	protected String mFormat = FORMAT_JSON;

	protected MSmartSDK sdk = MSmartSDK.getInstance();
	
	/**
	 * Depends on sdk above being initialized first. Field initializers run in declaration order,
	 * so moving this line above sdk would call getAppContext on null.
	 */
	protected Context mContext = sdk.getAppContext();
	public MSmartParameters getBaseParams(String command) {
		
		MSmartParameters parameters = new MSmartParameters(command);
		// stamp is the current time as 14 digits, year through seconds, formatted with the default
		// locale.
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		Date date = new Date(System.currentTimeMillis());
		String stamp = dateformat.format(date);
		
		parameters.put("format", mFormat);
		parameters.put("stamp", stamp);
		String lan = mContext.getResources().getConfiguration().locale.getLanguage();
		// Any language code ending in "zh" maps to zh_CN and everything else to en_US; for example
		// "fr" gives en_US.
		parameters.put("language", lan.endsWith("zh")?LANGUAGE_CN:LANGUAGE_EN);
		
		return parameters;
	}
	
	public MSmartParameters getBaseParamsIn(String command) {
		
		MSmartParameters parameters = new MSmartParameters(command);
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		Date date = new Date(System.currentTimeMillis());
		String stamp = dateformat.format(date);
		// Reads the stored session id; when none has been saved, the empty default is sent.
		String sessionId = (String)SharedPreferencesUtils.getParam(mContext, Const.SP_KEY_SESSION_ID, "");
		
		parameters.put("format", mFormat);
		parameters.put("stamp", stamp);
		parameters.put("src", sdk.getAppSrc());
		parameters.put("sessionId", sessionId);
		
		return parameters;
	}
	
	/**
	 * 创建BASE URI
	 * @return
	 */
	public String getUri(String command) {
		// the server MSmartSDK.setServerAddress names, like SyncClient's requests
		return SyncClient.buildUrl(command);
	}
	
	public String generateCommand(String command) {
		// For example "abc" becomes "/v1/abc". The result serves as the MSmartParameters command
		// and, in getRequestUrl, as the start of the signed text.
		return "/v1/"+command;
	}
	
	public RequestParams getRequestParams(MSmartParameters param) {
		Map<String, String> paramMap = param.getParams();
		RequestParams params = new RequestParams();
		int size =paramMap.size();
		// Every value is cast to String, and only the key names are logged.
		if (paramMap != null && size > 0) {
			Object[] mapKeyArray = paramMap.keySet().toArray();

			for (Object k : mapKeyArray) {
				params.put((String) k, (String) paramMap.get(k));
				LogUtils.i("请求参数::"+k);
			}
		}
		
		return params;
	}



	/**
	 * 获取请求的参数
	 * @param param
	 * @return
	 */
	public RequestParams getRequestParamsForAppToBase(MSmartParameters param, String applianceId$protocol) {
		// Same copy as getRequestParams, but the map comes from getParamsForAppToBase with the
		// extra id/protocol argument, and each key is logged together with its value.
		Map<String, String> paramMap = param.getParamsForAppToBase(applianceId$protocol);
		RequestParams params = new RequestParams();
		int size =paramMap.size();
		if (paramMap != null && size > 0) {
			Object[] mapKeyArray = paramMap.keySet().toArray();

			for (Object k : mapKeyArray) {
				params.put((String) k, (String) paramMap.get(k));
				LogUtils.i("请求参数::"+k+"="+(String) paramMap.get(k));
			}
		}
		
		return params;
	}

}
