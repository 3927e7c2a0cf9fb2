/*
 * request form-encodes every parameter as UTF-8 and posts it with 10-second connect and read
 * timeouts. It reads the whole reply, taking it from the error stream when the status is 400 or
 * higher. Null is returned only on an IOException, and action appears only in the log.
 */
package com.branoro.msmartsdk.middleware.plugin;

import android.content.Context;

import com.branoro.msmartsdk.common.net.http.MSmartParameters;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A plain synchronous form POST of signed parameters; returns the reply body, or null on failure.
 */
public class NetHelper {

    private final String url;

    private final String action;

    public NetHelper(Context context, String url, String action) {
        this.url = url;
        this.action = action;
    }

    public String request(MSmartParameters params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            // Pairs follow the map's iteration order, and a null value is sent empty, so {a=1,
            // b=null} becomes "a=1&b=".
            for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // A status of 400 or more still yields the error body as the result, not null.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            // getErrorStream can return null, in which case the reply is an empty string.
            while (in != null && (n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            if (in != null) {
                in.close();
            }
            return buffer.toString("UTF-8");
        } catch (IOException e) {
            LogUtils.e("NetHelper", action + " failed : " + e);
            return null;
        } finally {
            // Runs after the return value is built, on success and on failure alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
