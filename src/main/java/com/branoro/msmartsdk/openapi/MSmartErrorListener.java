/*
 * Shared error callback carrying a numeric code and its message.
 */
package com.branoro.msmartsdk.openapi;

/**
 * Error half of every SDK callback.
 */
public interface MSmartErrorListener {

    void onError(int errorCode, String errorMsg);
}
