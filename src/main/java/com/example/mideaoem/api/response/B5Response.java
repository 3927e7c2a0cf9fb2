/*
 * Turns the reply of a transparent capability query into an AirConditionerFuncs. It checks the
 * envelope, takes the appliance frame out through TransparentCmdResponse, and lets the CmdB5
 * decoder fill in the capabilities.
 */
package com.example.mideaoem.api.response;

import com.example.mideaoem.api.JsonParser;
import com.example.mideaoem.api.funcs.AirConditionerFuncs;
import com.example.mideaoem.api.handler.ResponseHandler;
import com.example.mideaoem.bean.BaseMessage;

/**
 * Reply of a cloud transparent 0xB5 query, decoded into AC capabilities (empty ones on failure).
 */
public abstract class B5Response implements ResponseHandler {
	protected final String accessToken;

	public B5Response(String accessToken) {
		this.accessToken = accessToken;
	}

	public abstract void getAirFuncs(BaseMessage base, AirConditionerFuncs funcs);

	@Override
	public void DataReceive(String json) {
		BaseMessage base = JsonParser.getInstance().IsSuccess(json);
		// The frame is extracted only when the envelope code is 0.
		byte[] frame = base.getCode() == 0 ? TransparentCmdResponse.frame(base, TransparentCmdResponse.reply(json)) : null;
		AirConditionerFuncs funcs = new AirConditionerFuncs();
		// Without a frame, the handler still receives a non-null, empty capability set together
		// with the failing code.
		if (frame != null)
			funcs = (AirConditionerFuncs) funcs.getDeviceBean(frame);
		getAirFuncs(base, funcs);
	}
}
