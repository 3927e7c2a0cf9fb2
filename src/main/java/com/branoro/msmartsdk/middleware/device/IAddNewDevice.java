/*
 * Declares the one operation of a resettable device-configuration step: router credentials and
 * capabilities go in, and the outcome comes back through the callback.
 */
package com.branoro.msmartsdk.middleware.device;

import android.os.Bundle;

import com.branoro.msmartsdk.common.interfaces.IReset;
import com.branoro.msmartsdk.common.net.RequestCallback;

/**
 * Configures a device reached through its own hotspot onto the router; the result is a Bundle.
 */
public interface IAddNewDevice extends IReset {

    void startConfigure(String deviceSsid, String routerSsid, String routerPassword, String routerCapabilities,
                        String extra, RequestCallback<Bundle> callback);
}
