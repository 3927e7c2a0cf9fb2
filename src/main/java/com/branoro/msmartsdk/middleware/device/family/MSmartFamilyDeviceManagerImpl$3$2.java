/*
 * Handles the appliance activation response for MSmartFamilyDeviceManagerImpl$3 by writing the
 * outcome into that task's fields. A failure is logged and stored in error. A success stores the
 * result id in applianceId, which the task then sends in its info request.
 */
package com.branoro.msmartsdk.middleware.device.family;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.ApplianceActiveResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

final class MSmartFamilyDeviceManagerImpl$3$2
  extends BaseJsonHttpResponseHandler<ApplianceActiveResult>
{
  final MSmartFamilyDeviceManagerImpl$3 task;

  MSmartFamilyDeviceManagerImpl$3$2(MSmartFamilyDeviceManagerImpl$3 task, Type paramType)
  {
    super(paramType);
    this.task = task;
  }
  
  /**
   * The stored error becomes the task's result unless the later info handler overwrites it.
   */
  public final void onFailure(MSmartError paramMSmartError)
  {
    LogUtils.e("MSmartFamilyDeviceManagerImpl", "activate failed :Code  =" + paramMSmartError.getErrorCode() + "   msg = " + paramMSmartError.getErrorMsg());
    this.task.error = paramMSmartError;
  }
  
  /**
   * The id comes from getResult(). The response string and any other result fields are not used.
   */
  public final void onSuccess(String paramString, BaseResult<ApplianceActiveResult> paramBaseResult)
  {
    this.task.applianceId = paramBaseResult.getResult().getId();
  }
}
