/*
 * Handles an appliance delete response for MSmartFamilyDeviceManagerImpl$34 by reporting through
 * the task's fields. A failure is logged and stored in task.error. A success is logged, and
 * task.device is then passed to updateDeviceState.
 */
package com.branoro.msmartsdk.middleware.device.family;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

final class MSmartFamilyDeviceManagerImpl$34$2
  extends BaseJsonHttpResponseHandler<Void>
{
  final MSmartFamilyDeviceManagerImpl$34 task;

  MSmartFamilyDeviceManagerImpl$34$2(MSmartFamilyDeviceManagerImpl$34 task, Type paramType)
  {
    super(paramType);
    this.task = task;
  }
  
  /**
   * Assigning error overwrites any earlier value on the task; the device state is left unchanged
   * on failure.
   */
  public final void onFailure(MSmartError paramMSmartError)
  {
    LogUtils.e("MSmartFamilyDeviceManagerImpl", "request delete device failed ：code = " + paramMSmartError.getErrorCode() + "  msg = " + paramMSmartError.getErrorMsg());
    this.task.error = paramMSmartError;
  }
  
  /**
   * The response body is not inspected; reaching onSuccess alone triggers the update of
   * task.device.
   */
  public final void onSuccess(String paramString, BaseResult<Void> paramBaseResult)
  {
    LogUtils.i("MSmartFamilyDeviceManagerImpl", "delete active device success");
    // After a successful delete the device goes to updateDeviceState with false.
    MSmartFamilyDeviceManagerImpl.updateDeviceState(this.task.device, false);
  }
}
