package com.branoro.msmartsdk.middleware.device.family;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.ApplianceInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

/**
 * Handler for the appliance info post that follows activation.
 */
final class MSmartFamilyDeviceManagerImpl$3$4
  extends BaseJsonHttpResponseHandler<ApplianceInfoGetResult>
{
  final MSmartFamilyDeviceManagerImpl$3 this$1;

  MSmartFamilyDeviceManagerImpl$3$4(MSmartFamilyDeviceManagerImpl$3 param3, Type paramType)
  {
    super(paramType);
    this.this$1 = param3;
  }
  
  public final void onFailure(MSmartError paramMSmartError)
  {
    // This replaces any error the activate handler left, so the task reports the last failure.
    this.this$1.error = paramMSmartError;
    LogUtils.e("MSmartFamilyDeviceManagerImpl", "activate failed :Code  =" + paramMSmartError.getErrorCode() + "   msg = " + paramMSmartError.getErrorMsg());
  }
  
  public final void onSuccess(String paramString, BaseResult<ApplianceInfoGetResult> paramBaseResult)
  {
    LogUtils.i("MSmartFamilyDeviceManagerImpl", "appliance batch info get success");
    // Success marks the device activated both through access$3700 and on the DataDevice itself.
    MSmartFamilyDeviceManagerImpl.access$3700().updateActivateStatus(this.this$1.device.getSN(), true);
    this.this$1.device.setActivateStatus(true);
    // The online flag picks the path: online calls access$3600, and offline calls access$3200 with
    // true.
    if (paramBaseResult.getResult().isOnline())
    {
      MSmartFamilyDeviceManagerImpl.access$3700().updateWanOnlineStatus(this.this$1.device.getSN(), true);
      MSmartFamilyDeviceManagerImpl.access$3600(this.this$1.device);
      return;
    }
    MSmartFamilyDeviceManagerImpl.access$3700().updateWanOnlineStatus(this.this$1.device.getSN(), false);
    MSmartFamilyDeviceManagerImpl.access$3200(this.this$1.device, true);
  }
}
