/*
 * Hands the outcome of an avatar upload to a subclass: the parsed result code together with the
 * new picture address read from the JSON result.
 */
package com.example.mideaoem.api.response;

import com.example.mideaoem.api.JsonParser;
import com.example.mideaoem.api.handler.ResponseHandler;
import com.example.mideaoem.bean.BaseMessage;

import org.json.JSONObject;

/**
 * Reply of the avatar upload: the new picture address, result {"profilePicUrl"} ("" on failure).
 */
public abstract class UserIconResponse implements ResponseHandler {
	public abstract void notifyData(BaseMessage base, String result);

	@Override
	public void DataReceive(String json) {
		BaseMessage base = JsonParser.getInstance().IsSuccess(json);
		JSONObject result = JsonParser.getInstance().getResult(json);
		// A missing result or key gives "", so notifyData never receives a null address.
		notifyData(base, result == null ? "" : result.optString("profilePicUrl", ""));
	}
}
