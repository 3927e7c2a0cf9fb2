/*
 * Decodes the latest-app reply into an AppInfo with Gson and passes it, together with the
 * envelope, to notifyData.
 */
package com.example.mideaoem.api.response;

import com.example.mideaoem.api.JsonParser;
import com.example.mideaoem.api.handler.ResponseHandler;
import com.example.mideaoem.bean.BaseMessage;
import com.example.mideaoem.model.AppInfo;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Reply of the latest-app query: result {"versionCode","downloadURL"}; null AppInfo on failure.
 */
public abstract class GetLastestAppInfoResponse implements ResponseHandler {
	public abstract void notifyData(BaseMessage base, AppInfo info);

	@Override
	public void DataReceive(String json) {
		BaseMessage base = JsonParser.getInstance().IsSuccess(json);
		JSONObject result = JsonParser.getInstance().getResult(json);
		// AppInfo is built only for code 0 with a result object present; in every other case
		// notifyData receives null.
		AppInfo info = base.getCode() == 0 && result != null ? new Gson().fromJson(result.toString(), AppInfo.class) : null;
		notifyData(base, info);
	}
}
