/*
 * Turns each progress Bundle from the configuration started by $25 into a status notification.
 * When the Bundle says the run is finished, it passes the configured device to the task's map
 * listener. Errors are forwarded to the map listener as a code and a message.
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

final class MSmartFamilyDeviceManagerImpl$25$3
    implements RequestCallback
{

    MSmartFamilyDeviceManagerImpl$25$3(MSmartFamilyDeviceManagerImpl$25 task)
    {
        super();
        this.task = task;
    }

    @Override
    public final void onComplete(Object obj)
    {
        Bundle bundle = (Bundle)obj;
        // The values totalStep, currentStep, currentStepDescription and isFinished are read from
        // the Bundle; getInt returns 0 and getBoolean returns false when a key is absent.
        int i = bundle.getInt("totalStep");
        int j = bundle.getInt("currentStep");
        String description = bundle.getString("currentStepDescription");
        boolean isFinished = bundle.getBoolean("isFinished");
        // The description is stored under "description", not under the Bundle's
        // "currentStepDescription" key. A Bundle with totalStep 5 and currentStep 2 yields the map
        // {totalStep=5, currentStep=2, description=...}.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("totalStep", Integer.valueOf(i));
        map.put("currentStep", Integer.valueOf(j));
        map.put("description", description);
        // The status listener is optional, so progress is sent as notification 6005 only when one
        // was supplied.
        if(task.statusListener != null)
            task.statusListener.onNotify(6005, map);
        DataDevice dataDevice = (DataDevice)bundle.getSerializable("device");
        LogUtils.i((new StringBuilder("isFinished ")).append(isFinished).toString());
        // Intermediate steps only notify progress; only the finished step completes the map
        // listener.
        if(isFinished)
        {
            LogUtils.i("MSmartFamilyDeviceManagerImpl", (new StringBuilder("configure success : ")).append(dataDevice.toString()).toString());
            // convertDataDeviceToMap is used here, while the MSC callbacks use
            // convertScanDeviceResultToMap.
            task.mapListener.onComplete(Util.convertDataDeviceToMap(dataDevice, false));
        }
    }

    @Override
    public final void onError(MSmartError msmartError)
    {
        LogUtils.e("MSmartFamilyDeviceManagerImpl", (new StringBuilder("configure device failed :")).append(msmartError.toString()).toString());
        // The error is unpacked into its code and message for the listener's onError.
        task.mapListener.onError(msmartError.getErrorCode(), msmartError.getErrorMsg());
    }

    final MSmartFamilyDeviceManagerImpl$25 task;
}
