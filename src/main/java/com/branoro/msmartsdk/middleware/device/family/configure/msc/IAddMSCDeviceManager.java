/*
 * Declares the one operation of a resettable multicast configuration: the device SSID, router
 * credentials and an extra string go in; unlike IAddNewDevice, it takes no router capabilities.
 */
package com.branoro.msmartsdk.middleware.device.family.configure.msc;

import android.os.Bundle;

import com.branoro.msmartsdk.common.interfaces.IReset;
import com.branoro.msmartsdk.common.net.RequestCallback;

/**
 * Configures a device by multicast (MSC); the result is a Bundle.
 */
public interface IAddMSCDeviceManager extends IReset {

    void startConfigure(String deviceSsid, String routerSsid, String routerPassword, String extra,
                        RequestCallback<Bundle> callback);
}
