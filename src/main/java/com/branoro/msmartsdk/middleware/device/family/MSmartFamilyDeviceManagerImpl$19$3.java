/*
 * Receives the result of the MSC configuration. On completion it takes the device from the result
 * Bundle, converts it to a map with convertScanDeviceResultToMap (second argument false) and
 * passes the map to the task listener's onComplete. On error it logs the code and message and
 * sends the error to that listener's failure path through Util.callOnFailure.
 */
package com.branoro.msmartsdk.middleware.device.family;

import android.os.Bundle;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

final class MSmartFamilyDeviceManagerImpl$19$3 implements RequestCallback {
    final MSmartFamilyDeviceManagerImpl$19 task;

    MSmartFamilyDeviceManagerImpl$19$3(MSmartFamilyDeviceManagerImpl$19 task) {
        super();
        this.task = task;
    }

    @Override
    public final void onComplete(Object result) {
        Bundle vBundle = (Bundle)result;
        LogUtils.i("MSmartFamilyDeviceManagerImpl", "configure MSC : " + vBundle.toString());
        // Every completion is treated as final: unlike the voice callback, there is no step count
        // or finished flag to check.
        DataDevice device = (DataDevice)vBundle.get("device");
        LogUtils.i("MSmartFamilyDeviceManagerImpl", "configure MSC success!");
        this.task.listener.onComplete(Util.convertScanDeviceResultToMap(device, false));
    }

    @Override
    public final void onError(MSmartError error) {
        LogUtils.e("MSmartFamilyDeviceManagerImpl", "configure MSC error! errorCode: " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
        Util.callOnFailure(this.task.listener, error);
    }
}
