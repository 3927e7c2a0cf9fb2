/*
 * onComplete turns each progress Bundle into a map for the status listener. On the finishing
 * Bundle, it also converts the carried DataDevice for the map listener. onError forwards the
 * error's code and message.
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

/**
 * Relays each configure step as status 6005 and the finished device to the map listener.
 */
final class DeleteApplianceConfigureTaskCallback implements RequestCallback
{
    DeleteApplianceConfigureTaskCallback(DeleteApplianceConfigureTask pTask)
    {
        task = pTask;
    }

    public final void onComplete(Object obj)
    {
        Bundle bundle = (Bundle) obj;
        Map<String, Object> map = new HashMap<String, Object>();
        // totalStep and currentStep are copied unchanged, and currentStepDescription is renamed to
        // description.
        map.put("totalStep", bundle.getInt("totalStep"));
        map.put("currentStep", bundle.getInt("currentStep"));
        map.put("description", bundle.getString("currentStepDescription"));
        // The status listener is optional, but mapListener is called without a null check, so the
        // task must supply one.
        if (task.statusListener != null)
            task.statusListener.onNotify(6005, map);
        if (bundle.getBoolean("isFinished"))
        {
            // "device" is read only from a Bundle with isFinished set.
            DataDevice dataDevice = (DataDevice) bundle.getSerializable("device");
            LogUtils.i("MSmartUserDeviceManagerImpl", "configure success : " + dataDevice.toString());
            task.mapListener.onComplete(Util.convertDataDeviceToMap(dataDevice, true));
        }
    }

    public final void onError(MSmartError error)
    {
        LogUtils.e("MSmartUserDeviceManagerImpl", "configure device failed :" + error.toString());
        task.mapListener.onError(error.getErrorCode(), error.getErrorMsg());
    }

    final DeleteApplianceConfigureTask task;
}
