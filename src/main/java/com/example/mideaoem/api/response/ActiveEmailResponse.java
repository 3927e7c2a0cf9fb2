/*
 * Parses the envelope of a mail reply through JsonParser and passes its code and message to
 * notifyData; code -2 means the text could not be read.
 */
package com.example.mideaoem.api.response;

import com.example.mideaoem.api.JsonParser;
import com.example.mideaoem.api.handler.ResponseHandler;
import com.example.mideaoem.bean.BaseMessage;

/**
 * Reply of a mail request: only the envelope's code and message.
 */
public abstract class ActiveEmailResponse implements ResponseHandler {
	public abstract void notifyData(BaseMessage base);

	@Override
	public void DataReceive(String json) {
		notifyData(JsonParser.getInstance().IsSuccess(json));
	}
}
