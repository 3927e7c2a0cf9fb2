/*
 * Sends form posts to the server. post blocks and returns the response body, and userIcon uploads
 * a picture asynchronously and hands the body to a ResponseHandler. Both turn a transport failure,
 * a non-2xx status or a missing file into the JSON built by error, so callers look for errorCode
 * "-2" in both cases. One shared instance is created lazily.
 */
package com.example.mideaoem.utils;

import android.content.Context;

import com.example.mideaoem.api.handler.ResponseHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * Form posts of the XPG client. A failed transport is answered with the local error JSON
 * {"errorCode":"-2","msg":...}, as XPGApplianceApi answers its own argument errors.
 */
public class HttpUtil {
	/**
	 * Ten seconds, used for both connect and read in post and for the async client in userIcon.
	 */
	private static final int TIMEOUT = 10000;
	private static HttpUtil instance;

	/**
	 * Synchronized so that two threads calling it first at the same moment still share one
	 * instance.
	 */
	public static synchronized HttpUtil getInstance() {
		if (instance == null)
			instance = new HttpUtil();
		return instance;
	}

	/** Synchronous; callers run it on their own thread. */
	public String post(String url, Map<String, String> form) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> e : form.entrySet()) {
				if (body.length() > 0)
					body.append('&');
				// Keys and values are URL-encoded as UTF-8, and a null value is sent as an empty
				// field: {a=1, b=null} gives a=1&b=.
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			// Any status outside 200-299 becomes an error such as {"errorCode":"-2","msg":"HTTP
			// 500"}, and the body is not read.
			if (status / 100 != 2)
				return error("HTTP " + status);
			return read(conn.getInputStream());
		} catch (Exception e) {
			// A null exception message becomes the text "null" here, so the msg field is always
			// present.
			return error(String.valueOf(e.getMessage()));
		} finally {
			// Runs on success and on every error path, so the connection is released either way.
			if (conn != null)
				conn.disconnect();
		}
	}

	/** Asynchronous multipart upload of an avatar (field "pic") with the form. */
	public void userIcon(Context context, String url, File file, Map<String, String> form, final ResponseHandler handler) {
		RequestParams params = new RequestParams(form);
		try {
			params.put("pic", file, "image/jpeg");
		} catch (FileNotFoundException e) {
			// A missing file is reported through the handler at once, on the caller's thread, and
			// nothing is sent.
			handler.DataReceive(error(e.getMessage()));
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(TIMEOUT);
		client.post(context, url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				handler.DataReceive(responseString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// The message is the throwable's toString; the server's failure body is not passed
				// on.
				handler.DataReceive(error(String.valueOf(throwable)));
			}
		});
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1)
			buf.write(b, 0, n);
		in.close();
		// Decoding once, after the whole body is buffered, keeps a UTF-8 character that is split
		// across two 4096-byte reads intact.
		return buf.toString("UTF-8");
	}

	private static String error(String msg) {
		try {
			return new JSONObject().put("errorCode", "-2").put("msg", msg).toString();
		} catch (Exception e) {
			// Fallback if building the JSON throws, so the caller still gets errorCode -2, only
			// without a msg.
			return "{\"errorCode\":\"-2\"}";
		}
	}
}
