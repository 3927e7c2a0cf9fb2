/*
 * Contract for starting a voice-broadcast configuration with Wi-Fi credentials, radio and type
 * strings and a Bundle callback, and for stopping it.
 */
package com.branoro.msmartsdk.middleware.device.family.configure;

import android.os.Bundle;

import com.branoro.msmartsdk.common.net.RequestCallback;

public interface IConfigureVoiceDeviceManager {
    /**
     * 开始配置声波设备
     */
    void startConfigure(String ssid, String password, String radio, String type, RequestCallback<Bundle> callback);

    /**
     * 停止配置设备
     */
    void stopConfigure();
}
