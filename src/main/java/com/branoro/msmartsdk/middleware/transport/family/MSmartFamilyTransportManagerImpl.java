/*
 * Forwards sends and initialization to a FamilyTransportManager and push messages to a push
 * manager proxy. Send outcomes and SDK status go out to registered listeners through two subject
 * objects. The constructor needs the SDK to already have an application context, and it
 * initializes the transport straight away. Only one data-response listener at a time is passed on
 * to the transport, but any number of listeners can observe send outcomes and status. release
 * shuts down the transport and the push manager, and nothing here creates them again.
 */
package com.branoro.msmartsdk.middleware.transport.family;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.interfaces.IInitialize;
import com.branoro.msmartsdk.common.interfaces.IRelease;
import com.branoro.msmartsdk.common.interfaces.ITransport;
import com.branoro.msmartsdk.common.utils.DataSendObserver;
import com.branoro.msmartsdk.common.utils.DataSendSubject;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SDKStatusObserver;
import com.branoro.msmartsdk.common.utils.SDKStatusSubject;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.middleware.proxy.MSmartPushManagerProxy;
import com.branoro.msmartsdk.middleware.push.MSmartPushManager;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;
import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;
import com.branoro.msmartsdk.openapi.transport.MSmartTransportManager;

import org.json.JSONException;

import java.util.Map;

/**
 * <h1>家庭中转接口实现类</h1>
 *
 * <p>The family build's transport manager, loaded by MSmartTransportManagerProxy: the same work as
 * the user one over FamilyTransportManager. The family push manager releases it on a login
 * elsewhere.</p>
 */
public class MSmartFamilyTransportManagerImpl implements IInitialize, IRelease, ITransport, MSmartTransportManager {

    private static final String TAG = "MSmartFamilyTransportManagerImpl";

    /**
     * Captured once, at construction, and not changed afterwards.
     */
    private Context appContext;

    private FamilyTransportManager transportManager;

    /**
     * The listener last handed to the transport. Unregistering compares against it, so removing
     * some other listener does not clear the transport's listener.
     */
    private MSmartTransportDataListener dataResponseListener;

    private DataSendSubject dataSendSubject;

    private SDKStatusSubject sdkStatusSubject;

    private MSmartPushManager pushManager;

    /**
     * Throws NullPointerException when the SDK has no application context yet, before any field
     * other than appContext is set.
     */
    public MSmartFamilyTransportManagerImpl() {
        appContext = MSmartSDK.getInstance().getAppContext();
        if (appContext == null) {
            throw new NullPointerException("MSmart SDK is not initialized!");
        }
        transportManager = new FamilyTransportManager();
        pushManager = new MSmartPushManagerProxy();
        sdkStatusSubject = new SDKStatusSubject();
        dataSendSubject = new DataSendSubject();
        // Runs last because initialize uses transportManager, which must already exist.
        initialize();
    }

    @Override
    public void registerDataResponseListener(MSmartTransportDataListener listener) {
        Util.notNull(listener, "registerDataResponseListener");
        // A second registration replaces the listener the transport holds. The earlier listener,
        // however, stays an observer of send outcomes until it is unregistered.
        transportManager.setDataResponseListener(listener);
        dataResponseListener = listener;
        dataSendSubject.addObserver(new DataSendObserver(listener));
    }

    @Override
    public void unregisterDataResponseListener(MSmartTransportDataListener listener) {
        Util.notNull(listener, "unregisterDataResponseListener");
        // This is an identity check, so the transport's listener is cleared only when the very
        // same object is passed in.
        if (dataResponseListener == listener) {
            transportManager.setDataResponseListener(null);
            dataResponseListener = null;
        }
        // Observer removal is attempted whether or not this was the transport's current listener.
        dataSendSubject.deleteObserver(listener);
    }

    /**
     * SDK内部通知数据发送成功接口
     */
    @Override
    public void notifySendDataSuccess(Map<String, Object> response) {
        dataSendSubject.notifySuccessObservers(response);
    }

    /**
     * SDK内部通知数据发送失败接口
     */
    @Override
    public void notifySendDataFail(Map<String, Object> response) {
        dataSendSubject.notifyFailObservers(response);
    }

    @Override
    public synchronized void initialize() {
        transportManager.initialize();
        LogUtils.d(TAG, "initialize successfully.");
    }

    @Override
    public int sendDataMessage(String deviceId, short messageId, byte[] data, boolean isWan) {
        // Returns the transport's result code unchanged, with no checks made here.
        return transportManager.sendDataMessage(deviceId, messageId, data, isWan);
    }

    @Override
    public void registerSDKUpdateListener(MSmartStatusNotifyListener listener) {
        Util.notNull(listener, "registerSDKUpdateListener");
        sdkStatusSubject.addObserver(new SDKStatusObserver(listener));
    }

    @Override
    public void unregisterSDKUpdateListener(MSmartStatusNotifyListener listener) {
        Util.notNull(listener, "unregisterSDKUpdateListener");
        sdkStatusSubject.deleteObserver(listener);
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
    public void sendDataMessageAppToBase(String deviceId, String jsonString, String token, MSmartMapListener listener) {
        // deviceId, jsonString and token must all be non-empty. Otherwise the listener gets error
        // 1002 at once, on the caller's thread. The listener is required, since every failure path
        // calls it.
        if (TextUtils.isEmpty(jsonString) || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(token)) {
            LogUtils.e(TAG, "sendDataMessageAppToBase params invalid");
            listener.onError(1002, Code.getCodeMessage(1002));
            return;
        }
        try {
            // The task construction or execute declares JSONException. That failure is reported
            // with the same code, 1002, as invalid parameters.
            new AppToBaseSendTask(this, jsonString, deviceId, token, listener).execute();
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onError(1002, Code.getCodeMessage(1002));
        }
    }

    @Override
    public synchronized void release() {
        // transportManager is null-checked here, but the push manager is released unconditionally.
        if (transportManager != null) {
            transportManager.release();
        }
        pushManager.release();
        LogUtils.i(TAG, "release success");
    }
}
