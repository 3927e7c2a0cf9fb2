/*
 * Sends POST requests through one shared loopj SyncHttpClient, which runs each request on the
 * calling thread and calls the response handler before post returns, so callers can read results
 * right after the call. Every method turns a relative path into a full URL with buildUrl from the
 * host and port in volatile static fields, which setServerHost and setServerPort change for all
 * later requests.
 */
package com.branoro.msmartsdk.common.net.http;

import android.content.Context;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.branoro.msmartsdk.common.utils.LogUtils;

/**
 * http请求工具接口
 *
 */
public class SyncClient {

    private static SyncHttpClient httpClient = new SyncHttpClient();
    private static volatile String serverHost = "api.example";
    private static volatile String serverPort = "10050";

    static {
        // Up to 3 retries, 10000 ms apart, and 11000 ms to wait for a response; these apply to
        // every caller because the client is shared.
        httpClient.setMaxRetriesAndTimeout(3, 10000);
        httpClient.setResponseTimeout(11000);
    }

    /*
     * 设置Server Host
     */
    public static void setServerHost(String server) {

        serverHost = server;
    }

    /*
     * 设置Server Port
     */
    public static void setServerPort(String port) {

        serverPort = port;
    }

    /**
     * POST请求， 无参数
     */
    public static void post(String url, AsyncHttpResponseHandler responseHandler) {
        httpClient.post(buildUrl(url), responseHandler);
    }

    /**
     * POST请求， 有参数
     */
    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        httpClient.post(buildUrl(url), params, responseHandler);
    }

    /**
     * POST请求， 有参数
     */
    public static void post(Context context, String url, RequestParams params,
                            AsyncHttpResponseHandler responseHandler) {
        httpClient.post(context, buildUrl(url), params, responseHandler);
    }

    /**
     * POST请求， 有参数
     */
    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler, MSmartError error) {
        // A non-null error skips the request entirely and the handler is never called, so a caller
        // waiting on it gets no callback.
        if (error != null) {
            return;
        }
        httpClient.post(buildUrl(url), params, responseHandler);
    }

    /**
     * 生成完整的URL；协议前缀为"http://"，因此总是生成带端口号的Http地址
     */
    static String buildUrl(String url) {
        String totalUrl = null;
        if ("http://".startsWith("https:")) {
            totalUrl = String.format("https://%s/%s/%s", serverHost, "v1", url);
            LogUtils.i("请求URL：" + totalUrl);
        } else {
            totalUrl = String.format("http://%s:%s/%s/%s", serverHost, serverPort, "v1", url);
            LogUtils.i("请求URL：" + totalUrl);
        }
        return totalUrl;
    }

}
