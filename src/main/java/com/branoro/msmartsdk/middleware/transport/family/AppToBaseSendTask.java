/*
 * Sends one device's JSON payload to the app-to-base endpoint on a background thread and reports
 * the outcome on the main thread. The constructor parses the JSON string once. It keeps the parsed
 * object and also flattens it into the query string appended to the URL, so malformed JSON throws
 * JSONException to the caller before any task exists. In doInBackground, the response handler
 * callbacks fill either the result field or the error field. The error is returned as the task
 * result, and onPostExecute uses it to choose between onComplete and the failure callback.
 */
package com.branoro.msmartsdk.middleware.transport.family;

import android.os.AsyncTask;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.net.http.models.AppToBaseDataTransmitResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartMapListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts app-to-base data to the app server in the background and reports the result to the listener.
 */
final class AppToBaseSendTask extends AsyncTask {

    /**
     * Assigned only by onFailure. If it is still null after the post, onPostExecute takes the
     * success branch.
     */
    MSmartError error = null;

    /**
     * Taken from the server response in onSuccess and converted to a map for the listener.
     */
    AppToBaseDataTransmitResult transmitResult = null;

    String deviceId;

    String token;

    JSONObject requestJson;

    String jsonString;

    String appendedParams;

    MSmartMapListener listener;

    final MSmartFamilyTransportManagerImpl owner;

    AppToBaseSendTask(MSmartFamilyTransportManagerImpl owner , String jsonString, String deviceId, String token,  MSmartMapListener listener) throws JSONException {

        this.owner = owner;

        this.jsonString = jsonString;

        this.requestJson = new JSONObject(jsonString);

        // Same content as requestJson, flattened for the URL query string. The exact format comes
        // from Util.jsonObjectToAppendString.
        this.appendedParams = Util.jsonObjectToAppendString(requestJson);

        this.deviceId = deviceId;

        this.token = token;

        this.listener = listener;

    }

    @Override
    protected final Object doInBackground(Object[] params) {

        // The payload travels twice: once as URL parameters and once inside the request body,
        // which DeviceRequest builds together with the device id and token.
        SyncClient.post(Urls.command_app_to_base + "?" + appendedParams,
                new DeviceRequest().appToBaseDataTransmit(deviceId, requestJson == null ? "" : jsonString.toString(), token),
                new BaseJsonHttpResponseHandler<AppToBaseDataTransmitResult>(
                        new TypeToken<BaseResult<AppToBaseDataTransmitResult>>() {
                        }.getType()) {
                    @Override
                    public final void onSuccess(String rawJsonData, BaseResult<AppToBaseDataTransmitResult> response) {
                        LogUtils.i("TAG","Post request to app server success! ");
                        transmitResult= response.getResult();
                    }

                    @Override
                    public final void onFailure(MSmartError error) {
                        // Qualified with the outer class because the callback parameter has the
                        // same name as the task's field.
                        AppToBaseSendTask.this.error = error;
                        LogUtils.e("TAG","Post request to app server failed! errorCode: " + error.getErrorCode() + " error message: "  + error.getErrorMsg());
                    }
                }
        );

        // This value arrives as rst in onPostExecute, where null means success.
        return error;
    }

    @Override
    protected final void onPostExecute(Object rst) {
        MSmartError error = (MSmartError) rst;
        super.onPostExecute(rst);
        if (error == null) {
            LogUtils.d("MSmartFamilyTransportManagerImpl", "Post request to app server success");
            listener.onComplete(Util.convertAppToBaseInfoToMap(transmitResult) );
        } else {
            LogUtils.e("MSmartFamilyTransportManagerImpl", "Post request to app server failed: " + error.toString());
            Util.callOnFailure(listener, error);
        }
    }

}
