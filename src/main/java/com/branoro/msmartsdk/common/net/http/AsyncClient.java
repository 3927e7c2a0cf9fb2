/*
 * Sends HTTP POST requests through one shared AsyncHttpClient, building most URLs from a host and
 * port held in volatile static fields. The setters affect only requests built afterwards, since
 * buildUrl reads those fields on every call. One overload formats its URL from caller-supplied
 * parts and ignores the stored host and port. Handlers in synchronous mode are wrapped so their
 * callbacks come back through the main looper.
 */
package com.branoro.msmartsdk.common.net.http;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.Header;
import com.branoro.msmartsdk.common.utils.LogUtils;

/**
 * Http请求客户单
 */
public class AsyncClient {
    private static AsyncHttpClient client = new AsyncHttpClient();
    private static volatile String serverHost = "mapp.server.example";
    private static volatile String serverPort = "10050";

    static {
        // Every request from any caller shares these limits: up to 3 retries and a 10000 ms
        // timeout.
        client.setMaxRetriesAndTimeout(3,10000);
    }


    public static void setServerHost(String host){
        serverHost=host;
    }

    public static void setServerPort(String port){
        serverPort=port;
    }

    public static void post(String url, AsyncHttpResponseHandler responseHandler) {
        client.post(buildUrl(url), responseHandler);
    }


    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (responseHandler.getUseSynchronousMode()) {
            // made on a thread without a looper (an AsyncTask worker): it answers on the main thread
            final AsyncHttpResponseHandler target = responseHandler;
            responseHandler = new AsyncHttpResponseHandler(Looper.getMainLooper()) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                    // The wrapper runs on the main thread and forwards to the original handler's
                    // send methods. In synchronous mode those call its callbacks right away, so
                    // the callbacks also run on the main thread.
                    target.sendSuccessMessage(statusCode, headers, body);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                    target.sendFailureMessage(statusCode, headers, body, error);
                }
            };
        }
        client.post(buildUrl(url), params, responseHandler);
    }


    public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(context,buildUrl(url), params, responseHandler);
    }

    public static void post(Context context,boolean https,String eqSN, String protocolVersion,String interfaceVersion,String action, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        String url=String.format("%s%s:%s/%s/%s",https?"https://":"http://",eqSN,protocolVersion,interfaceVersion,action);
        LogUtils.i("AsyncClient","get token interface,the url = "+url);
        client.post(context,url, params,responseHandler);
    }

    private  static String buildUrl(String action){
        // the scheme is fixed to http, so the https branch is never taken
        String url="";
        if("http://".startsWith("https:")){
            url = String.format("https://%s/%s/%s", serverHost,"v1",action);
            LogUtils.i("请求URL："+url);
        }else{
            url=String.format("http://%s:%s/%s/%s",serverHost,serverPort,"v1",action);
            LogUtils.i("请求URL："+url);
        }

        return url;
    }

}
