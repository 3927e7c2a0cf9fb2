/*
 * Listeners are split in two: data listeners get per-frame replies and failures, and status
 * listeners get SDK notifications. Sending returns an int synchronously.
 */
package com.branoro.msmartsdk.openapi.transport;

import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;
import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;

/**
 * Sends frames to devices (LAN first, else through the cloud) and hands their replies and
 * status changes to the registered listeners.
 */
public interface MSmartTransportManager {

    void registerDataResponseListener(MSmartTransportDataListener listener);

    void unregisterDataResponseListener(MSmartTransportDataListener listener);

    /**
     * Returns an int at once; replies come later through the registered data listeners.
     */
    int sendDataMessage(String deviceId, short messageId, byte[] data, boolean isNeedResponse);

    void registerSDKUpdateListener(MSmartStatusNotifyListener listener);

    void unregisterSDKUpdateListener(MSmartStatusNotifyListener listener);

    boolean handlePushMessage(String pushMessage);

    /**
     * Answers through its own map listener, not the registered data listeners. In the family
     * implementation, empty arguments get error 1002 on this listener.
     */
    void sendDataMessageAppToBase(String deviceId, String jsonString, String token, MSmartMapListener listener);
}
