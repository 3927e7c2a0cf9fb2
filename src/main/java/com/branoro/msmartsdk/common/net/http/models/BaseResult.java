/*
 * A generic reply envelope with an integer code, a message and a payload of type T, read by Gson
 * and tested with isSucceed.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;

/**
 * The server's reply envelope: {"errorCode": 0 or "0", "msg": "...", "result": {...}}.
 */
public class BaseResult<T> implements Serializable {
    private int errorCode;
    private String msg;
    private T result;

    /**
     * A no-argument constructor for Gson, which then sets the fields from the reply.
     */
    public BaseResult() {
    }

    /** Builds a reply, as the server sends it. */
    public BaseResult(int errorCode, String msg, T result) {
        this.errorCode = errorCode;
        this.msg = msg;
        this.result = result;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return result;
    }

    public boolean isSucceed() {
        // A reply without an errorCode key keeps the default 0 and so counts as succeeded.
        return errorCode == 0;
    }
}
