/*
 * Relays the result of the configuration that $20 starts in onPostExecute to the listener that $20
 * holds.
 */
package com.branoro.msmartsdk.middleware.device.family;

import android.os.Bundle;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

final class MSmartFamilyDeviceManagerImpl$20$3 implements RequestCallback {

    @Override
    public final void onComplete(Object obj) {
        Bundle bundle = (Bundle)obj;
        LogUtils.i("MSmartFamilyDeviceManagerImpl", (new StringBuilder("configure MSC : ")).append(bundle.toString()).toString());
        // The "device" entry of the result Bundle is cast to DataDevice.
        // convertScanDeviceResultToMap then turns it, with false as the second argument, into the
        // map the listener receives.
        DataDevice dataDevice = (DataDevice)bundle.get("device");
        LogUtils.i("MSmartFamilyDeviceManagerImpl", "configure MSC success!");
        task.listener.onComplete(Util.convertScanDeviceResultToMap(dataDevice, false));
    }

    @Override
    public final void onError(MSmartError mSmartError) {
        LogUtils.e("MSmartFamilyDeviceManagerImpl", (new StringBuilder("configure MSC error! errorCode: ")).append(mSmartError.getErrorCode()).append(", errorMsg = ").append(mSmartError.getErrorMsg()).toString());
        // Instead of calling onError directly, the failure is passed with the listener to
        // Util.callOnFailure, which reports it.
        Util.callOnFailure(task.listener, mSmartError);
    }

    /**
     * A back-reference that gives both callbacks access to the task's listener.
     */
    final MSmartFamilyDeviceManagerImpl$20 task;

    MSmartFamilyDeviceManagerImpl$20$3(MSmartFamilyDeviceManagerImpl$20 task) {
        this.task = task;
    }
}
