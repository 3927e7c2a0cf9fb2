/*
 * Handles the server reply to a request for every device across the user's homes, filling the
 * task's deviceList with one map per device. On failure it either falls back to the manager's
 * local device list or records the error for the task to return. On success it also compares each
 * server device's id with the locally known device of the same serial number and posts an update
 * event when they differ.
 */
package com.branoro.msmartsdk.middleware.device.family;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.event.UpdateLocalDeviceIDEvent;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import de.greenrobot.event.EventBus;
import com.branoro.msmartsdk.common.net.http.models.ApplianceHomeListGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class MSmartFamilyDeviceManagerImpl$6$2 extends BaseJsonHttpResponseHandler<ApplianceHomeListGetResult>
{
  final MSmartFamilyDeviceManagerImpl$6 task;

  MSmartFamilyDeviceManagerImpl$6$2(MSmartFamilyDeviceManagerImpl$6 task, Type type)
  {
    super(type);
    this.task = task;
  }

  @Override
  public final void onFailure(MSmartError failure)
  {
    LogUtils.e("MSmartFamilyDeviceManagerImpl", "get all device list from server failed:code = " + failure.getErrorCode() + ",errorMsg=" + failure.getErrorMsg());
    // on error 1005 fall back to the locally known devices
    if (failure.getErrorCode() == 1005)
    {
      Iterator localDeviceIterator = MSmartFamilyDeviceManagerImpl.getDeviceList(this.task.manager).iterator();
      while (localDeviceIterator.hasNext())
      {
        DataDevice localDevice = (DataDevice)localDeviceIterator.next();
        // This path leaves error null, so the task reports success with the local list instead of
        // an error.
        this.task.deviceList.add(Util.convertDataFamilyDeviceToMap(localDevice, true));
      }
    }
    else
    {
      this.task.error = failure;
    }
  }

  @Override
  public final void onSuccess(String rawResponse, BaseResult<ApplianceHomeListGetResult> result)
  {
    Map deviceIdMap = new HashMap();
    // Indexes the current family's devices by serial number so each server device can be matched
    // to its local copy.
    Map localDeviceMap = new HashMap();
    Iterator familyDeviceIterator = MSmartFamilyDeviceManagerImpl.getCurrentFamilyDevices().iterator();
    while (familyDeviceIterator.hasNext())
    {
      DataDevice familyDevice = (DataDevice)familyDeviceIterator.next();
      localDeviceMap.put(familyDevice.getSN(), familyDevice);
      deviceIdMap.put(familyDevice.getSN(), familyDevice.getDecDeviceId());
    }
    // Devices are flattened across all home containers in server order, with no de-duplication, so
    // a device listed under two homes is added twice.
    Iterator<ApplianceHomeListGetResult.HomeContainer> containerIterator = result.getResult().getList().iterator();
    while (containerIterator.hasNext())
    {
      Iterator deviceIterator = containerIterator.next().getDeviceList().iterator();
      while (deviceIterator.hasNext())
      {
        DataDevice serverDevice = (DataDevice)deviceIterator.next();
        this.task.deviceList.add(Util.convertDataFamilyDeviceToMap(serverDevice, true));
        LogUtils.d("MSmartFamilyDeviceManagerImpl", "getAllDeviceList ip:" + serverDevice.getIP() + " id:" + serverDevice.getDecDeviceId() + " sn:" + serverDevice.getSN());
        deviceIdMap.put(serverDevice.getSN(), serverDevice.getDecDeviceId());
        // the server assigned a different id to a known device
        if ((localDeviceMap.containsKey(serverDevice.getSN())) && (!((DataDevice)localDeviceMap.get(serverDevice.getSN())).getDecDeviceId().equals(serverDevice.getDecDeviceId())))
          EventBus.getDefault().post(new UpdateLocalDeviceIDEvent(serverDevice));
      }
    }
  }
}
