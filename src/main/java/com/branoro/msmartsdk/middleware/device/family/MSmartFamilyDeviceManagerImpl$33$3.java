/*
 * Relays progress from the addNewDeviceManager configuration started by
 * MSmartFamilyDeviceManagerImpl$33 to that task's listeners. onComplete reads step counts, a
 * description and a finished flag from a Bundle, and sends them in a map with code 6005 to the
 * optional statusListener. On the finished report it converts the Bundle's device for mapListener.
 * onError passes the error code and message to mapListener.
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

final class MSmartFamilyDeviceManagerImpl$33$3
  implements RequestCallback
{
  final MSmartFamilyDeviceManagerImpl$33 task;

  MSmartFamilyDeviceManagerImpl$33$3(MSmartFamilyDeviceManagerImpl$33 task)
  {
    this.task = task;
  }
  
  public final void onComplete(Object paramObject)
  {
    paramObject = (Bundle)paramObject;
    // These keys differ from the configure_device_* keys read by $27$3. Bundle.getInt gives 0 and
    // getBoolean gives false when a key is missing.
    int i = ((Bundle)paramObject).getInt("totalStep");
    int j = ((Bundle)paramObject).getInt("currentStep");
    String str = ((Bundle)paramObject).getString("currentStepDescription");
    boolean bool = ((Bundle)paramObject).getBoolean("isFinished");
    Map<String, Object> localHashMap = new HashMap<>();
    localHashMap.put("totalStep", Integer.valueOf(i));
    localHashMap.put("currentStep", Integer.valueOf(j));
    // The step description is stored under description, and unlike $27$3 the map carries neither
    // the finished flag nor the device.
    localHashMap.put("description", str);
    if (this.task.statusListener != null) {
      this.task.statusListener.onNotify(6005, localHashMap);
    }
    // The device is read only after the progress map has been sent, so statusListener never sees
    // it.
    paramObject = (DataDevice)((Bundle)paramObject).getSerializable("device");
    LogUtils.i("isFinished " + bool);
    // Only the finished report reaches mapListener, with the device converted using true.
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
