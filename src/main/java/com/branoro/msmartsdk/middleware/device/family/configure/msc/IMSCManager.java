/*
 * Declares a resettable multicast sender that is started with the router SSID, password and
 * cipherCode and later stopped; its callback carries no result value.
 */
package com.branoro.msmartsdk.middleware.device.family.configure.msc;

import com.branoro.msmartsdk.common.interfaces.IReset;
import com.branoro.msmartsdk.common.net.RequestCallback;

/**
 * Sends the router's credentials by multicast.
 */
public interface IMSCManager extends IReset {

    void startSendMulticast(String ssid, String password, String cipherCode, RequestCallback<Void> callback);

    void stopSendMulticast();
}
