/*
 * Declares the lower device channel: one reply listener setter, a send call that returns an int
 * for each frame, and release.
 */
package com.branoro.msmartsdk.middleware.transport;

import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;

/**
 * The device channel under a transport manager: sends frames and reports replies to one listener.
 */
public interface ITransportManager {

    void setDataResponseListener(MSmartTransportDataListener listener);

    int sendDataMessage(String deviceId, short messageId, byte[] data, boolean preferWan);

    void release();
}
