/*
 * Contract for adding an already configured device by serial number, reporting a Bundle through
 * RequestCallback and resettable via IReset.
 */
package com.branoro.msmartsdk.middleware.device;

import android.os.Bundle;

import com.branoro.msmartsdk.common.interfaces.IReset;
import com.branoro.msmartsdk.common.net.RequestCallback;

public interface IAddConfiguredDevice extends IReset {

    void startConfigure(String deviceSN, RequestCallback<Bundle> callback);

    void startConfigure(String deviceSN , boolean goWifiConfigure , RequestCallback<Bundle> callback);

}
