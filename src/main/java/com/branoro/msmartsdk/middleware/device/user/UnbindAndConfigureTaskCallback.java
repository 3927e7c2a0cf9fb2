/*
 * Adapts configuration progress bundles for an UnbindAndConfigureTask. Each call forwards the
 * total step, current step and description to the optional status listener. When isFinished is
 * set, the bundle's device is converted with the false flag and passed to the map listener's
 * onComplete. Errors are logged and passed to the map listener's onError.
 */
package com.branoro.msmartsdk.middleware.device.user;

import android.os.Bundle;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.HashMap;
import java.util.Map;

final class UnbindAndConfigureTaskCallback
    implements RequestCallback
{

    UnbindAndConfigureTaskCallback(UnbindAndConfigureTask pUnbindAndConfigureTask)
    {
        task = pUnbindAndConfigureTask;
    }

    public final void onComplete(Object obj)
    {
        Bundle bundle = (Bundle)obj;
        // This bundle uses the keys totalStep, currentStep, currentStepDescription and isFinished,
        // and the description is republished under "description". Neither the finished flag nor
        // the device goes into the progress map.
        int i = bundle.getInt("totalStep");
        int j = bundle.getInt("currentStep");
        String s = bundle.getString("currentStepDescription");
        boolean flag = bundle.getBoolean("isFinished");
        Map map = new HashMap();
        map.put("totalStep", Integer.valueOf(i));
        map.put("currentStep", Integer.valueOf(j));
        map.put("description", s);
        if(task.statusListener != null)
            task.statusListener.onNotify(6005, map);
        DataDevice dataDevice = (DataDevice)bundle.getSerializable("device");
        LogUtils.i((new StringBuilder("isFinished ")).append(flag).toString());
        if(flag)
        {
            LogUtils.i("MSmartUserDeviceManagerImpl", (new StringBuilder("configure success : ")).append(dataDevice.toString()).toString());
            Map map1 = Util.convertDataDeviceToMap(dataDevice, false);
            task.mapListener.onComplete(map1);
        }
    }

    public final void onError(MSmartError error)
    {
        LogUtils.e("MSmartUserDeviceManagerImpl", (new StringBuilder("configure device failed :")).append(error.toString()).toString());
        task.mapListener.onError(error.getErrorCode(), error.getErrorMsg());
    }

    final UnbindAndConfigureTask task;
}
