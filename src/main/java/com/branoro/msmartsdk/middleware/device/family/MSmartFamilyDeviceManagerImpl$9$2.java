/*
 * Handles the server reply to deleting an activated device. A failure is logged and stored in the
 * task's error field. A success marks the task's device inactive, removes it from the current
 * family, unbinds it and updates its stored state, which needs the task to have set device before
 * posting.
 */
package com.branoro.msmartsdk.middleware.device.family;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

final class MSmartFamilyDeviceManagerImpl$9$2 extends BaseJsonHttpResponseHandler<Void>
{
  final MSmartFamilyDeviceManagerImpl$9 task;

  MSmartFamilyDeviceManagerImpl$9$2(MSmartFamilyDeviceManagerImpl$9 task, Type type)
  {
    super(type);
    this.task = task;
  }

  @Override
  public final void onFailure(MSmartError failure)
  {
    LogUtils.e("MSmartFamilyDeviceManagerImpl", "request delete device failed \uff1acode = " + failure.getErrorCode() + "  msg = " + failure.getErrorMsg());
    this.task.error = failure;
  }

  @Override
  public final void onSuccess(String rawResponse, BaseResult<Void> result)
  {
    this.task.device.setActivateStatus(false);
    MSmartFamilyDeviceManagerImpl.removeDeviceFromFamily(MSmartFamilyDeviceManagerImpl.getCurrentFamilyId(), this.task.device.getSN());
    MSmartFamilyDeviceManagerImpl.unbindDevice(this.task.device);
    MSmartFamilyDeviceManagerImpl.updateDeviceState(this.task.device, false);
  }
}
