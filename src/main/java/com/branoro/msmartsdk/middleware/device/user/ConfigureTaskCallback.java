/*
 * Turns configuration progress bundles for a ConfigureTask into plain maps. Each onComplete copies
 * the step counts, description, finished flag and optional device into a map and forwards it to
 * the task's status listener. When the finished flag is set, it also hands the final device map to
 * the task's map listener. Errors go straight to the map listener's onError.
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

final class ConfigureTaskCallback
    implements RequestCallback
{

    ConfigureTaskCallback(ConfigureTask pConfigureTask)
    {
        task = pConfigureTask;
    }

    public final void onComplete(Object obj)
    {
        Bundle bundle = (Bundle)obj;
        int i = bundle.getInt("configure_device_total_step");
        int j = bundle.getInt("configure_device_current_step");
        String s = bundle.getString("configure_device_description");
        boolean flag = bundle.getBoolean("configure_device_is_finished");
        DataDevice dataDevice = (DataDevice)bundle.getSerializable("configure_device_device");
        // Example: a bundle with total 4, current 2 and finished false produces one onNotify
        // carrying those values and no map-listener call.
        Map map = new HashMap();
        map.put("configure_device_total_step", Integer.valueOf(i));
        map.put("configure_device_current_step", Integer.valueOf(j));
        map.put("configure_device_description", s);
        map.put("configure_device_is_finished", Boolean.valueOf(flag));
        // The device entry is added only when the bundle carries one. It is converted with the
        // false flag here, unlike the true flag used for the final result below.
        if(dataDevice != null)
        {
            Map map1 = Util.convertDataDeviceToMap(dataDevice, false);
            map.put("configure_device_device", map1);
        }
        // The status listener is optional; if it is null, progress is dropped.
        if(task.statusListener != null)
            task.statusListener.onNotify(6005, map);
        if(flag)
        {
            LogUtils.i("MSmartUserDeviceManagerImpl", (new StringBuilder("configure success : ")).append(dataDevice.toString()).toString());
            Map map2 = Util.convertDataDeviceToMap(dataDevice, true);
            task.mapListener.onComplete(map2);
        }
    }

    public final void onError(MSmartError error)
    {
        LogUtils.e("MSmartUserDeviceManagerImpl", (new StringBuilder("configure device failed :")).append(error.toString()).toString());
        task.mapListener.onError(error.getErrorCode(), error.getErrorMsg());
    }

    final ConfigureTask task;
}
