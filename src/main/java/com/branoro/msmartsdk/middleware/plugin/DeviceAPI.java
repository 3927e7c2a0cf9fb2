/*
 * Sends a plugin data transmit request to the base service and parses the answer into a typed
 * result.
 */
package com.branoro.msmartsdk.middleware.plugin;

import android.text.TextUtils;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.MSmartAPI;
import com.branoro.msmartsdk.common.net.http.MSmartParameters;
import com.branoro.msmartsdk.common.net.http.models.AppToBaseDataTransmitResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAPI extends MSmartAPI{

    private MSmartSDK sdk = MSmartSDK.getInstance();
    public DeviceAPI() {
        super();
    }

    /**
     * 透传(信号中转)
     */
    public BaseResult appToBaseDataTransmit(String proType,String applianceId, String serviceUrl,String transmitData) {
        String url = getUri(Urls.command_app_to_base);
        String action = generateCommand(Urls.command_app_to_base);
        MSmartParameters params = getBaseParamsIn(action);
        params.put("proType", proType);
        // The payload is encoded with Util.encodeAES128 and lowercased, then sent as data; the
        // later log shows this encoded form.
        transmitData = Util.encodeAES128(transmitData).toLowerCase();
        params.put("data", transmitData);


        // For 0xDB, serviceUrl holds a JSON object whose handleType, resultType, expendType and
        // time are copied as parameters, each empty when absent. JSON that cannot be parsed leaves
        // these parameters out.
        if (proType.equals("0xDB")) {

            try {
                JSONObject object = new JSONObject(serviceUrl);


                params.put(("handleType"), object.optString("handleType"));
                params.put(("applianceId"), applianceId);
                params.put(("resultType"), object.optString("resultType"));
                params.put(("expendType"), object.optString("expendType"));
                params.put(("time"), object.optString("time"));


            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // A non-empty serviceUrl is appended to the URL as given and also sent as a parameter.
            if (!TextUtils.isEmpty(serviceUrl)) {
                url += "?serviceUrl=" + serviceUrl;
                params.put("serviceUrl", serviceUrl);
            }
        }
        LogUtils.d("AirFragment","data " + transmitData);



        String response = new NetHelper(mContext, url, action).request(params);
        LogUtils.d("AirFragment","url " + url);
        LogUtils.d("AirFragment","response " + response);

        try {
            Gson gson = new Gson();
            // Gson parses the body into a BaseResult holding AppToBaseDataTransmitResult;
            // malformed JSON is raised as MSmartError with code 1009.
            BaseResult result = gson.fromJson(response, new TypeToken<BaseResult<AppToBaseDataTransmitResult>>(){}.getType());
            return result;
        } catch (JsonSyntaxException e) {
            throw new MSmartError(1009);
        }

    }

}
