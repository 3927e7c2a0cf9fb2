/*
 * Handles the server response to the appliance delete posted by MSmartFamilyDeviceManagerImpl$33.
 * A failure is logged and stored in the task's error field, which the task returns right after the
 * post. A success is logged, and then the device's state is updated.
 */
package com.branoro.msmartsdk.middleware.device.family;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

final class MSmartFamilyDeviceManagerImpl$33$2
  extends BaseJsonHttpResponseHandler<Void>
{
  final MSmartFamilyDeviceManagerImpl$33 task;

  MSmartFamilyDeviceManagerImpl$33$2(MSmartFamilyDeviceManagerImpl$33 task, Type paramType)
  {
    super(paramType);
    this.task = task;
  }
  
  /**
   * The stored error becomes the doInBackground result, but onPostExecute starts configuration
   * either way.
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
    // After a successful delete the device goes to updateDeviceState with false, where the QR info
    // handler passes true.
    MSmartFamilyDeviceManagerImpl.updateDeviceState(this.task.device, false);
  }
}
