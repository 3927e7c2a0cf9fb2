/*
 * Forwards transport calls to one delegate that only create() replaces. Until create() has
 * succeeded, each call logs 1001 and returns a neutral result: nothing for void calls, -1 from
 * sendDataMessage, false from handlePushMessage, and onError(1001) for the one call with a
 * listener. Lifecycle and notify calls reach the delegate through IInitialize, IRelease and
 * ITransport casts, so the loaded class must implement those interfaces as well as
 * MSmartTransportManager.
 */
package com.branoro.msmartsdk.middleware.proxy;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.utils.HelperReflect;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.ProxyHandler;
import com.branoro.msmartsdk.common.interfaces.IInitialize;
import com.branoro.msmartsdk.common.interfaces.IRelease;
import com.branoro.msmartsdk.common.interfaces.ITransport;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;
import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;
import com.branoro.msmartsdk.openapi.transport.MSmartTransportManager;

import java.util.Map;

/**
 * Delegates to the user or family transport manager implementation, loaded by reflection on login
 * (create), and reports error 1001 before that. release() releases the delegate but keeps it, since
 * switching family calls release() then initialize() on the same one; every lifecycle and notify
 * call tolerates a missing delegate (release runs on a failed login before any create).
 */
public class MSmartTransportManagerProxy implements MSmartTransportManager {

    /**
     * Only create() writes this field. A failed create() leaves it null even after an earlier
     * success, because the assignment comes before the null check.
     */
    private MSmartTransportManager transportManager;

    /**
     * Loads a new delegate; its constructor initialises it.
     */
    public void create() {
        String name = BuildConfig.isFamilyType
                ? "com.branoro.msmartsdk.middleware.transport.family.MSmartFamilyTransportManagerImpl"
                : "com.branoro.msmartsdk.middleware.transport.user.MSmartUserTransportManagerImpl";
        // The build flag picks the class. The null check turns a failed load into a
        // NullPointerException naming the manager.
        transportManager = (MSmartTransportManager) new ProxyHandler().bind(HelperReflect.getObject(name));
        if (transportManager == null) {
            throw new NullPointerException("reflect MSmartTransportManager failed !");
        }
    }

    public void initialize() {
        // initialize() never calls create(); running create() first is the caller's
        // responsibility.
        if (transportManager == null) {
            LogUtils.e(MSmartTransportManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            return;
        }
        ((IInitialize) transportManager).initialize();
    }

    public void release() {
        // Unlike initialize(), this returns without logging 1001.
        if (transportManager == null) {
            return;
        }
        ((IRelease) transportManager).release();
    }

    /**
     * SDK内部通知数据发送成功接口
     */
    public void notifySendDataSuccess(Map<String, Object> response) {
        // With no delegate the response map is dropped after a log, and no listener hears of it.
        if (transportManager == null) {
            LogUtils.e(MSmartTransportManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            return;
        }
        ((ITransport) transportManager).notifySendDataSuccess(response);
    }

    /**
     * SDK内部通知数据发送失败接口
     */
    public void notifySendDataFail(Map<String, Object> response) {
        if (transportManager == null) {
            LogUtils.e(MSmartTransportManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            return;
        }
        ((ITransport) transportManager).notifySendDataFail(response);
    }

    /**
     * SDK内部通知状态接口
     */
    public void notifyStatus(int statusCode, Map<String, Object> response) {
        // statusCode and the map are forwarded together unchanged; the proxy does not interpret
        // the code.
        if (transportManager == null) {
            LogUtils.e(MSmartTransportManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            return;
        }
        ((ITransport) transportManager).notifyStatus(statusCode, response);
    }

    @Override
    public void registerDataResponseListener(MSmartTransportDataListener listener) {
        if (transportManager == null) {
            LogUtils.e(MSmartTransportManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            return;
        }
        // A listener registered before create() is not stored here, so it must be registered again
        // once a delegate exists.
        transportManager.registerDataResponseListener(listener);
    }

    @Override
    public void unregisterDataResponseListener(MSmartTransportDataListener listener) {
        if (transportManager == null) {
            LogUtils.e(MSmartTransportManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            return;
        }
        transportManager.unregisterDataResponseListener(listener);
    }

    @Override
    public int sendDataMessage(String deviceId, short messageId, byte[] data, boolean isNeedResponse) {
        if (transportManager == null) {
            LogUtils.e(MSmartTransportManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            // -1 marks a send with no delegate; any other value comes from the delegate's own
            // sendDataMessage.
            return -1;
        }
        return transportManager.sendDataMessage(deviceId, messageId, data, isNeedResponse);
    }

    @Override
    public void registerSDKUpdateListener(MSmartStatusNotifyListener listener) {
        if (transportManager == null) {
            LogUtils.e(MSmartTransportManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            return;
        }
        // As with data listeners, a status listener registered before create() is not kept.
        transportManager.registerSDKUpdateListener(listener);
    }

    @Override
    public void unregisterSDKUpdateListener(MSmartStatusNotifyListener listener) {
        if (transportManager == null) {
            LogUtils.e(MSmartTransportManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            return;
        }
        transportManager.unregisterSDKUpdateListener(listener);
    }

    @Override
    public boolean handlePushMessage(String pushMessage) {
        if (transportManager == null) {
            LogUtils.e(MSmartTransportManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            return false;
        }
        // False means the message was not handled, which is also what a missing delegate yields.
        return transportManager.handlePushMessage(pushMessage);
    }

    @Override
    public void sendDataMessageAppToBase(String deviceId, String jsonString, String token, MSmartMapListener listener) {
        // This is the only transport call with a listener, so it is the only one that reports 1001
        // through onError as well as logging it.
        Util.notNull(listener, "callBack should not be null!");
        if (transportManager == null) {
            LogUtils.e(MSmartTransportManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        transportManager.sendDataMessageAppToBase(deviceId, jsonString, token, listener);
    }
}
