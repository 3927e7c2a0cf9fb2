/*
 * Implements the user-scope transport API. It forwards device commands and push messages to helper
 * objects, and fans out send results and SDK status changes to registered listeners through two
 * observer subjects. It also posts app-to-base JSON to the server on a background task. The
 * constructor needs MSmartSDK to already hold an app context, builds the helpers, and then calls
 * initialize, which registers the instance on the default EventBus. When a PushUserLoginEvent
 * arrives, the instance releases itself, sends status 6002 to every status observer, and then
 * removes all of them.
 */
package com.branoro.msmartsdk.middleware.transport.user;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.event.PushUserLoginEvent;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import de.greenrobot.event.EventBus;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.interfaces.IInitialize;
import com.branoro.msmartsdk.common.interfaces.IRelease;
import com.branoro.msmartsdk.common.interfaces.ITransport;
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.net.http.models.AppToBaseDataTransmitResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.DataSendObserver;
import com.branoro.msmartsdk.common.utils.DataSendSubject;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SDKStatusObserver;
import com.branoro.msmartsdk.common.utils.SDKStatusSubject;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.middleware.proxy.MSmartPushManagerProxy;
import com.branoro.msmartsdk.middleware.push.MSmartPushManager;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;
import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;
import com.branoro.msmartsdk.openapi.transport.MSmartTransportManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>用户中转接口实现类</h1>
 *
 * <p>MSmartSDK 初始化后使用</p>
 *
 * @see com.branoro.msmartsdk.openapi.MSmartSDK
 */
public class MSmartUserTransportManagerImpl implements IInitialize, IRelease,  ITransport, MSmartTransportManager {

    private static final String TAG = "MSmartUserTransportManagerImpl";

    private Context appContext;

    /**
     * Sends device messages and holds a single data response listener, so setting a new listener
     * replaces the previous one there.
     */
    private UserTransportManager mSmartTransportManager;

    /**
     * Holds DataSendObserver wrappers of data listeners. notifySendDataSuccess and
     * notifySendDataFail fan out through it.
     */
    private DataSendSubject dataSendSubject;

    /**
     * Holds SDKStatusObserver wrappers of status listeners. It is notified by notifyStatus and by
     * the login push event.
     */
    private SDKStatusSubject sdkStatusSubject;

    private MSmartPushManager pushManager;

    /**
     * Remembers which listener was last given to the transport manager, so that unregistering a
     * different listener does not clear it.
     */
    private MSmartTransportDataListener dataResponseListener;

    public MSmartUserTransportManagerImpl() {

        appContext = MSmartSDK.getInstance().getAppContext();

        if (appContext == null) {
            // Fails fast when constructed before the SDK has been initialized with a context.
            throw new NullPointerException("MSmart SDK is not initialized!");
        }

        mSmartTransportManager = new UserTransportManager();

        pushManager = new MSmartPushManagerProxy();

        sdkStatusSubject = new SDKStatusSubject();

        dataSendSubject = new DataSendSubject();

        // Must run after the helpers are built, because initialize calls into
        // mSmartTransportManager.
        initialize();
    }


    @Override
    public void registerDataResponseListener(MSmartTransportDataListener MSmartTransportDataListener) {
        Util.notNull(MSmartTransportDataListener, "registerDataResponseListener");
        LogUtils.d(TAG, "registerDataResponseListener :" + MSmartTransportDataListener.toString() );
        // The transport manager keeps only this latest listener. Each registered listener still
        // gets its own send-result observer below.
        mSmartTransportManager.setDataResponseListener(MSmartTransportDataListener);
        dataResponseListener = MSmartTransportDataListener;
        dataSendSubject.addObserver(new DataSendObserver(MSmartTransportDataListener));
    }

    @Override
    public void unregisterDataResponseListener(MSmartTransportDataListener MSmartTransportDataListener) {

        Util.notNull(MSmartTransportDataListener, "unregisterDataResponseListener");
        LogUtils.d(TAG, "unregisterDataResponseListener :" + MSmartTransportDataListener.toString()  );
        // The send-result observer is removed, and the transport manager listener is cleared when
        // it is the one being unregistered.
        if (dataResponseListener == MSmartTransportDataListener) {
            mSmartTransportManager.setDataResponseListener(null);
            dataResponseListener = null;
        }
        // Passes the listener itself rather than the DataSendObserver wrapper that was created at
        // registration.
        dataSendSubject.deleteObserver(MSmartTransportDataListener);
    }

    /**
     * SDK内部通知数据发送成功接口
     */
    @Override
    public void notifySendDataSuccess(Map<String, Object> response) {
        LogUtils.d(TAG, "Call notifySendDataSuccess !!!");
        dataSendSubject.notifySuccessObservers(response);

    }

    /**
     * SDK内部通知数据发送失败接口
     */
    @Override
    public void notifySendDataFail(Map<String, Object> response) {
        LogUtils.d(TAG, "Call notifySendDataFail !!!");
        dataSendSubject.notifyFailObservers(response);
    }

    @Override
    public synchronized void initialize() {
        mSmartTransportManager.initialize();
        // Guarded because the constructor already calls initialize, and greenrobot EventBus
        // rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        LogUtils.d(MSmartUserTransportManagerImpl.TAG, "new MSmartTransportManagerImpl().initialize() successfully.");
    }


    @Override
    public int sendDataMessage(String deviceId, short mode, byte[] cmdBody, boolean isNeedResponse) {
        // The return value comes straight from the transport manager, unchanged.
        return mSmartTransportManager.sendDataMessage(deviceId, mode, cmdBody, isNeedResponse);
    }

    @Override
    public void registerSDKUpdateListener(MSmartStatusNotifyListener MSmartStatusNotifyListener) {
        Util.notNull(MSmartStatusNotifyListener, "registerSDKUpdateListener");
        LogUtils.d(TAG, "registerSDKUpdateListener :" + MSmartStatusNotifyListener.toString() );
        sdkStatusSubject.addObserver(new SDKStatusObserver(MSmartStatusNotifyListener));
    }

    @Override
    public void unregisterSDKUpdateListener(MSmartStatusNotifyListener MSmartStatusNotifyListener) {
        Util.notNull(MSmartStatusNotifyListener, "unregisterSDKUpdateListener");
        LogUtils.d(TAG, "unregisterSDKUpdateListener :" + MSmartStatusNotifyListener.toString());
        // As with data listeners, the raw listener is passed here, not the SDKStatusObserver
        // wrapper.
        sdkStatusSubject.deleteObserver(MSmartStatusNotifyListener);
    }

    /**
     * SDK内部状态通知接口
     */
    @Override
    public void notifyStatus(int statusCode, Map<String, Object> response) {
        sdkStatusSubject.notifyObservers(statusCode, response);
    }

    @Override
    public boolean handlePushMessage(String pushMessage) {
        return pushManager.handlePushMessage(pushMessage);
    }

    @Override
    public void sendDataMessageAppToBase(String deviceId, String jsonString, String token, final MSmartMapListener listener) {

        // TextUtils.isEmpty treats both null and "" as empty. Any empty argument ends the call on
        // the caller's thread with error 1002, and no request is sent.
        if (TextUtils.isEmpty(jsonString) || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(token)) {

            LogUtils.e(TAG, "sendDataMessageAppToBase params invalid");

            listener.onError(1002, Code.getCodeMessage(1002));

            return;

        }

        try {

            // Parsing happens on the caller's thread; malformed JSON goes to the catch below,
            // where the stack trace is printed and the listener gets error 1002.
            final JSONObject requestJson = new JSONObject(jsonString);
            // Flattened form of the payload, appended to the endpoint URL as the query string.
            final String appendedParams = Util.jsonObjectToAppendString(requestJson);

            // Follows the same flow as AppToBaseSendTask. Because these fields belong to a new
            // instance on each call, overlapping sends do not share a result or an error.
            new AsyncTask() {

                MSmartError error = null;

                AppToBaseDataTransmitResult transmitResult = null;

                @Override
                protected final Object doInBackground(Object[] params) {
                    // The payload is sent both as URL parameters and in the body that
                    // DeviceRequest builds with the device id and token.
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
                                public final void onFailure(MSmartError failure) {
                                    // The parameter is named failure, so this assignment reaches
                                    // the task field without qualification.
                                    error = failure;
                                    LogUtils.e("TAG","Post request to app server failed! errorCode: " + failure.getErrorCode() + " error message: "  + failure.getErrorMsg());
                                }
                            }
                    );

                    // Returned as rst to onPostExecute. Null there selects the success branch.
                    return error;
                }

                @Override
                protected final void onPostExecute(Object rst) {
                    MSmartError error = (MSmartError) rst;
                    super.onPostExecute(rst);
                    // Runs on the main thread, so the listener callbacks below are delivered on
                    // it.
                    if (error == null) {
                        LogUtils.d(MSmartUserTransportManagerImpl.TAG, "Post request to app server success");
                        listener.onComplete(Util.convertAppToBaseInfoToMap(transmitResult) );
                    } else {
                        LogUtils.e(MSmartUserTransportManagerImpl.TAG, "Post request to app server failed: " + error.toString());
                        Util.callOnFailure(listener, error);
                    }
                }

            }.execute();

        } catch (JSONException e) {
            // A parse failure is reported with the same error 1002 used for empty arguments.
            e.printStackTrace();
            listener.onError(1002, Code.getCodeMessage(1002));
        }


    }

    /**
     * greenrobot EventBus calls this method on the main thread because of its name and event type,
     * once initialize has registered the instance.
     */
    public void onEventMainThread(PushUserLoginEvent pushUserLoginEvent) {

        LogUtils.d(TAG, "receive PushUserLoginEvent : " + pushUserLoginEvent.toString());

        // Releasing first unregisters from EventBus and shuts down the helpers before status
        // listeners are told about the login event.
        release();

        // Status 6002 is delivered with the push's response map while the observers are still
        // attached.
        sdkStatusSubject.notifyObservers(6002, pushUserLoginEvent.getDataPush().getResponse());

        // Removes every status listener after this notification, so they receive no later status
        // updates unless they register again.
        sdkStatusSubject.deleteObservers();
    }

    @Override
    public synchronized void release() {
        // The registration check lets release be called more than once, for example after the
        // login event has already released the instance.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (mSmartTransportManager != null) {
            mSmartTransportManager.release();
        }

        pushManager.release();

        LogUtils.i(TAG, "release success");
    }


}
