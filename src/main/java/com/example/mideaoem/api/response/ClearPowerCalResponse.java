/*
 * Passes only the envelope of the clear-energy reply to dataReceived; the stored access token
 * plays no part in this decoding.
 */
package com.example.mideaoem.api.response;

import com.example.mideaoem.api.JsonParser;
import com.example.mideaoem.api.handler.ResponseHandler;
import com.example.mideaoem.bean.BaseMessage;

/**
 * Reply of the clear-energy transparent command: only the envelope's code and message.
 */
public abstract class ClearPowerCalResponse implements ResponseHandler {
	protected final String accessToken;

	public ClearPowerCalResponse(String accessToken) {
		this.accessToken = accessToken;
	}

	public abstract void dataReceived(BaseMessage base);

	@Override
	public void DataReceive(String json) {
		dataReceived(JsonParser.getInstance().IsSuccess(json));
	}
}
