/*
 * Handles the appliance info response for MSmartFamilyDeviceManagerImpl$3. A failure is logged and
 * stored in the task's error field, which the task returns. A success marks task.device activated
 * and records whether it is online in the device database, then hands the device to the online or
 * offline update path.
 */
package com.branoro.msmartsdk.middleware.device.family;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.ApplianceInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

final class MSmartFamilyDeviceManagerImpl$3$4
  extends BaseJsonHttpResponseHandler<ApplianceInfoGetResult>
{
  final MSmartFamilyDeviceManagerImpl$3 task;

  MSmartFamilyDeviceManagerImpl$3$4(MSmartFamilyDeviceManagerImpl$3 task, Type paramType)
  {
    super(paramType);
    this.task = task;
  }
  
  /**
   * The assignment overwrites any error already stored by the activation handler, since both
   * handlers write the same field.
   */
  public final void onFailure(MSmartError paramMSmartError)
  {
    this.task.error = paramMSmartError;
    LogUtils.e("MSmartFamilyDeviceManagerImpl", "activate failed :Code  =" + paramMSmartError.getErrorCode() + "   msg = " + paramMSmartError.getErrorMsg());
  }
  
  /**
   * task.device is non-null here because doInBackground returns code 4063 before posting when no
   * device matched.
   */
  public final void onSuccess(String paramString, BaseResult<ApplianceInfoGetResult> paramBaseResult)
  {
    LogUtils.i("MSmartFamilyDeviceManagerImpl", "appliance batch info get success");
    // Success marks the device activated both through getDeviceDbManager and on the DataDevice itself.
    MSmartFamilyDeviceManagerImpl.getDeviceDbManager().updateActivateStatus(this.task.device.getSN(), true);
    this.task.device.setActivateStatus(true);
    // The online flag picks the path: online calls handleOnlineDevice, and offline calls updateDeviceState with
    // true.
    if (paramBaseResult.getResult().isOnline())
    {
      // The online flag is stored against the serial number before handleOnlineDevice runs.
      MSmartFamilyDeviceManagerImpl.getDeviceDbManager().updateWanOnlineStatus(this.task.device.getSN(), true);
      MSmartFamilyDeviceManagerImpl.handleOnlineDevice(this.task.device);
      return;
    }
    // An offline result stores false, so a device previously recorded as online is cleared.
    MSmartFamilyDeviceManagerImpl.getDeviceDbManager().updateWanOnlineStatus(this.task.device.getSN(), false);
    MSmartFamilyDeviceManagerImpl.updateDeviceState(this.task.device, true);
  }
}
