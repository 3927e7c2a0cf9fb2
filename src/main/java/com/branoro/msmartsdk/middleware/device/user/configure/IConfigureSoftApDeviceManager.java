/*
 * startConfigure takes Wi-Fi credentials, token, region and account key and reports its result as
 * a Bundle through the callback.
 */
package com.branoro.msmartsdk.middleware.device.user.configure;

import android.os.Bundle;

import com.branoro.msmartsdk.common.net.RequestCallback;

public interface IConfigureSoftApDeviceManager
{
    void startConfigure(String ssid, String password, String token, String region, String accountKey, RequestCallback<Bundle> callback);
    
    void stopConfigure();
}
