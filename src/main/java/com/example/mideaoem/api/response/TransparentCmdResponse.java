/*
 * Turns a cloud reply to a transparent status query into an air-conditioner status for a subclass.
 * DataReceive parses the result code and pulls out the "reply" text. Only when the code is 0 does
 * it decrypt that text into the appliance frame and decode it with the AC 0xC0 layout. When no
 * frame is obtained, it falls back to the status XPGApplianceApi.getDeviceStatus() returns. Each
 * DataReceive makes exactly one getControlResponse call, carrying the base message, the raw reply
 * and a status.
 */
package com.example.mideaoem.api.response;

import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.utils.BodyManager;
import com.branoro.msmartsdk.common.utils.SecurityUtils;
import com.example.mideaoem.api.JsonParser;
import com.example.mideaoem.api.XPGApplianceApi;
import com.example.mideaoem.api.handler.ResponseHandler;
import com.example.mideaoem.bean.BaseMessage;
import com.example.mideaoem.data.DeviceStatus;
import com.example.mideaoem.data.FactoryDataBody;

import org.json.JSONObject;

/**
 * Reply of a cloud transparent status query: result {"reply": the SDK's WAN frame (hex)} whose body
 * is the appliance's 0xC0 frame. On failure the status is the default one.
 */
public abstract class TransparentCmdResponse implements ResponseHandler {
	/**
	 * Held for subclasses; nothing in this class reads it.
	 */
	protected final String accessToken;

	public TransparentCmdResponse(String accessToken) {
		this.accessToken = accessToken;
	}

	public abstract void getControlResponse(BaseMessage base, String reply, DeviceStatus status);

	@Override
	public void DataReceive(String json) {
		BaseMessage base = JsonParser.getInstance().IsSuccess(json);
		String reply = reply(json);
		// frame() runs only on success and may rewrite the code to -2, so getControlResponse then
		// sees the failure instead of the original 0.
		byte[] frame = base.getCode() == 0 ? frame(base, reply) : null;
		DeviceStatus status = frame == null ? XPGApplianceApi.getDeviceStatus()
				: (DeviceStatus) FactoryDataBody.cmdResponse(0).toObject(frame);
		getControlResponse(base, reply, status);
	}

	static String reply(String json) {
		JSONObject result = JsonParser.getInstance().getResult(json);
		// A missing result object and a missing "reply" key both give "", never null.
		return result == null ? "" : result.optString("reply", "");
	}

	/** The appliance frame inside the WAN reply; null (and code -2) when it can't be read. */
	static byte[] frame(BaseMessage base, String reply) {
		DataMessageAppliances message = new SecurityUtils().getWanDecrypt(reply);
		if (message == null) {
			base.setCode(-2);
			base.setMessage("bad reply");
			return null;
		}
		return new BodyManager().parcel(message);
	}
}
