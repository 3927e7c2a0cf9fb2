/*
 * Sending goes on until stopSendMulticast is called. The callback's type is Void, so it carries no
 * result value.
 */
package com.branoro.msmartsdk.common.configure;

import com.branoro.msmartsdk.common.net.RequestCallback;

/**
 * Sends router settings to an unconfigured device by multicast.
 */
public interface IMLCManager {
	void startSendMulticast(String ssid, String password, byte[] code, RequestCallback<Void> callback);

	void stopSendMulticast();
}
