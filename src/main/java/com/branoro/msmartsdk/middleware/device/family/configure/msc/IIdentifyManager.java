/*
 * Declares the one operation of a resettable identification step, which takes the device SN, a
 * timeout and a callback for the outcome.
 */
package com.branoro.msmartsdk.middleware.device.family.configure.msc;

import android.os.Bundle;

import com.branoro.msmartsdk.common.interfaces.IReset;
import com.branoro.msmartsdk.common.net.RequestCallback;

/**
 * Identifies a device on the router by its SN; the result is a Bundle.
 */
public interface IIdentifyManager extends IReset {

    void startIdentify(String sn, int timeout, RequestCallback<Bundle> callback);
}
