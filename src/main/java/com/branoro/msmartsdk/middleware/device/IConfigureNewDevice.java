/*
 * Contract for configuring a new device from hotspot SSID, password, MAC, channel host and router
 * SSID, reporting a Bundle through RequestCallback.
 */
package com.branoro.msmartsdk.middleware.device;

import android.os.Bundle;

import com.branoro.msmartsdk.common.interfaces.IReset;
import com.branoro.msmartsdk.common.net.RequestCallback;

/**
 * 配置新设备相关的接口
 */
public interface  IConfigureNewDevice extends IReset {

    void startConfigure(String MSmartA0WifiSSID , String wifiPwd , String MSmartA0WifiMacAddress ,
                        String channelHost , String routerSSID , RequestCallback<Bundle> callback);

}
