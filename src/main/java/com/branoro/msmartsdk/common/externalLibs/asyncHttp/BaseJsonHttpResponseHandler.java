/*
 * Subclasses implement only the two abstract callbacks. The library-facing onSuccess and onFailure
 * are final, so every reply passes through this parsing and error mapping.
 */
package com.branoro.msmartsdk.common.externalLibs.asyncHttp;

import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.TextHttpResponseHandler;

import java.lang.reflect.Type;

import cz.msebera.android.httpclient.Header;

/**
 * Server reply handler: parses the reply envelope (BaseResult) with the given type and reports
 * onSuccess when its errorCode is 0, else onFailure with the server's code, message and raw reply.
 * An unparsable reply gives 1009, no reply at all Code.SDK_NETWORK_SERVER_ERROR.
 */
public abstract class BaseJsonHttpResponseHandler<T> extends TextHttpResponseHandler {

    /**
     * Must describe BaseResult of the payload type, because Gson's result is assigned to
     * BaseResult<T>; any other type fails at run time with a ClassCastException.
     */
    private final Type type;

    public BaseJsonHttpResponseHandler(Type type) {
        this.type = type;
    }

    public abstract void onSuccess(String rawJsonResponse, BaseResult<T> response);

    public abstract void onFailure(MSmartError error);

    @Override
    public final void onSuccess(int statusCode, Header[] headers, String responseString) {
        BaseResult<T> result = null;
        try {
            // Gson gives null for a null or empty body, so that case and a JsonParseException both
            // end with result still null and error 1009.
            result = new Gson().fromJson(responseString, type);
        } catch (JsonParseException e) {
            LogUtils.e("BaseJsonHttpResponseHandler", "parse reply failed : " + e.getMessage());
        }
        if (result == null) {
            onFailure(new MSmartError(1009));
        } else if (result.isSucceed()) {
            onSuccess(responseString, result);
        } else {
            // Keeps the server's own code and msg rather than Code's text, and attaches the raw
            // reply; for example, errorCode 3102 arrives as MSmartError 3102 with the server's
            // message.
            onFailure(new MSmartError(result.getErrorCode(), result.getMsg(), responseString));
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        LogUtils.e("BaseJsonHttpResponseHandler", "request failed : status = " + statusCode + ", " + throwable);
        // Any HTTP-level failure, whatever its status, maps to the same code; the status and cause
        // go only to the log.
        onFailure(new MSmartError(Code.SDK_NETWORK_SERVER_ERROR));
    }
}
