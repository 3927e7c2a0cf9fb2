/*
 * Relays progress from the configuration that MSmartFamilyDeviceManagerImpl$27 starts in
 * onPostExecute to that task's two listeners. Each onComplete unpacks a Bundle holding step
 * counts, a description, a finished flag and a device. It copies them into a map sent to the
 * optional statusListener with code 6005. On the finished report it also hands the converted
 * device to mapListener, and onError forwards the error code and message to mapListener.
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

final class MSmartFamilyDeviceManagerImpl$27$3 implements RequestCallback
{
  final MSmartFamilyDeviceManagerImpl$27 task;

  MSmartFamilyDeviceManagerImpl$27$3(MSmartFamilyDeviceManagerImpl$27 task)
  {
    this.task = task;
  }
  
  /**
   * Called for each progress report. The object must be a Bundle, or the cast throws
   * ClassCastException.
   */
  public final void onComplete(Object paramObject)
  {
    paramObject = (Bundle)paramObject;
    int i = ((Bundle)paramObject).getInt("configure_device_total_step");
    int j = ((Bundle)paramObject).getInt("configure_device_current_step");
    String str = ((Bundle)paramObject).getString("configure_device_description");
    boolean bool = ((Bundle)paramObject).getBoolean("configure_device_is_finished");
    paramObject = (DataDevice)((Bundle)paramObject).getSerializable("configure_device_device");
    Map<String, Object> localHashMap = new HashMap<>();
    localHashMap.put("configure_device_total_step", Integer.valueOf(i));
    localHashMap.put("configure_device_current_step", Integer.valueOf(j));
    localHashMap.put("configure_device_description", str);
    localHashMap.put("configure_device_is_finished", Boolean.valueOf(bool));
    // The device entry is added only when the Bundle carried one, so a report without a device
    // still yields a map with the other four keys.
    if (paramObject != null) {
      // The progress map converts the device with false, while the final result at the end of this
      // method converts it with true.
      localHashMap.put("configure_device_device", Util.convertDataDeviceToMap((DataDevice)paramObject, false));
    }
    // statusListener is optional and checked for null, but mapListener is called without a check.
    if (this.task.statusListener != null) {
      this.task.statusListener.onNotify(6005, localHashMap);
    }
    // Only the report with the finished flag set completes mapListener; earlier reports reach
    // statusListener alone.
    if (bool)
    {
      LogUtils.i("MSmartFamilyDeviceManagerImpl", "configure success : " + paramObject.toString());
      this.task.mapListener.onComplete(Util.convertDataDeviceToMap((DataDevice)paramObject, true));
    }
  }
  
  public final void onError(MSmartError paramMSmartError)
  {
    LogUtils.e("MSmartFamilyDeviceManagerImpl", "configure device failed :" + paramMSmartError.toString());
    this.task.mapListener.onError(paramMSmartError.getErrorCode(), paramMSmartError.getErrorMsg());
  }
}
