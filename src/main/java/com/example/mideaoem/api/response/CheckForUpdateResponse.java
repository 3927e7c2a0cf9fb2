/*
 * Decodes the update-check reply into VersionInfo objects with Gson and passes them, together with
 * the envelope, to getVersionList.
 */
package com.example.mideaoem.api.response;

import com.example.mideaoem.api.JsonParser;
import com.example.mideaoem.api.handler.ResponseHandler;
import com.example.mideaoem.bean.BaseMessage;
import com.example.mideaoem.model.VersionInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the update check: result {"list":[{"versionCode","appType"}]}.
 */
public abstract class CheckForUpdateResponse implements ResponseHandler {
	public abstract void getVersionList(BaseMessage base, List<VersionInfo> list);

	@Override
	public void DataReceive(String json) {
		BaseMessage base = JsonParser.getInstance().IsSuccess(json);
		List<VersionInfo> list = new ArrayList<VersionInfo>();
		JSONObject result = JsonParser.getInstance().getResult(json);
		// A missing result or list leaves array null instead of throwing.
		JSONArray array = result == null ? null : result.optJSONArray("list");
		// The list stays empty, never null, unless the code is 0 and the list is present; a
		// non-zero code drops any list that came back.
		if (base.getCode() == 0 && array != null)
			list = new Gson().fromJson(array.toString(), new TypeToken<List<VersionInfo>>() {
			}.getType());
		getVersionList(base, list);
	}
}
