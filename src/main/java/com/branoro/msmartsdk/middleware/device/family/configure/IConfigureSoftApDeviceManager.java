/*
 * Contract for starting a SoftAP configuration with router and device-hotspot credentials plus an
 * SSID prefix, reporting through a Bundle callback, and for stopping it.
 */
package com.branoro.msmartsdk.middleware.device.family.configure;

import android.os.Bundle;

import com.branoro.msmartsdk.common.net.RequestCallback;

public interface IConfigureSoftApDeviceManager {
    /**
     * 开始配置softAP设备
     */
    void startConfigure(String routerAPssid, String routerApPassword, String midAPssid,
                        String midAPpassword, String ssidPrefix, RequestCallback<Bundle> callback);

    /**
     * 停止配置设备
     */
    void stopConfigure();
}
