/*
 * Receives progress from the voice configuration and passes it to the task's two listeners. Each
 * progress Bundle carries the device, the total and current step, a description and a finished
 * flag. The steps and description go into a map sent with code 6005 to the status listener, if one
 * was given. When the finished flag is set, the device is converted to a map and passed to the map
 * listener's onComplete. Errors go to the map listener's failure path.
 */
package com.branoro.msmartsdk.middleware.device.family;

import android.os.Bundle;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.HashMap;
import java.util.Map;

final class MSmartFamilyDeviceManagerImpl$18$3 implements RequestCallback {
    final MSmartFamilyDeviceManagerImpl$18 task;

    MSmartFamilyDeviceManagerImpl$18$3(MSmartFamilyDeviceManagerImpl$18 task) {
        super();
        this.task = task;
    }

    @Override
    public final void onComplete(Object result) {
        Bundle vBundle = (Bundle)result;
        LogUtils.i("MSmartFamilyDeviceManagerImpl", "configure voice : " + vBundle.toString());
        DataDevice device = (DataDevice)vBundle.get("device");
        int vTotalStep = vBundle.getInt("configure_device_total_step");
        int vCurrentStep = vBundle.getInt("configure_device_current_step");
        String vMessage = vBundle.getString("configure_device_description");
        boolean vIsFinished = vBundle.getBoolean("configure_device_is_finished");
        // A bundle with total step 5 and current step 2 gives totalStep=5, currentStep=2 plus its
        // description.
        Map<String, Object> map = new HashMap<>();
        map.put("totalStep", Integer.valueOf(vTotalStep));
        map.put("currentStep", Integer.valueOf(vCurrentStep));
        map.put("description", vMessage);
        if(this.task.statusListener != null) {
            this.task.statusListener.onNotify(6005, map);
        }

        // Bundles not marked finished only send progress; the map listener hears only on a bundle
        // whose finished flag is true.
        if(vIsFinished) {
            LogUtils.i("MSmartFamilyDeviceManagerImpl", "configure voice success!");
            this.task.mapListener.onComplete(Util.convertScanDeviceResultToMap(device, false));
        }
    }

    @Override
    public final void onError(MSmartError error) {
        LogUtils.e("MSmartFamilyDeviceManagerImpl", "configure MSC error! errorCode: " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
        Util.callOnFailure(this.task.mapListener, error);
    }
}
