/*
 * Contract for the transport that sends one request body and passes the reply text to a
 * ResponseCallback.
 */
package com.example.mideaoem.api.handler;

import com.example.mideaoem.api.ResponseCallback;

/**
 * Posts a JSON body to a URL and hands the reply to the callback (XPGApplianceApi.TestPost).
 */
public interface IHandler {
	void post(String url, String body, ResponseCallback callback);
}
