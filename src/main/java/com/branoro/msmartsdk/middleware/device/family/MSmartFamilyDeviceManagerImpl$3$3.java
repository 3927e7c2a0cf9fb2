/*
 * Captures BaseResult<ApplianceInfoGetResult> as a Gson TypeToken, whose getType()
 * MSmartFamilyDeviceManagerImpl$3 passes to its info response handler.
 */
package com.branoro.msmartsdk.middleware.device.family;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.ApplianceInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;

final class MSmartFamilyDeviceManagerImpl$3$3
  extends TypeToken<BaseResult<ApplianceInfoGetResult>>
{
  final MSmartFamilyDeviceManagerImpl$3 task;

  MSmartFamilyDeviceManagerImpl$3$3(MSmartFamilyDeviceManagerImpl$3 task)
  {
    this.task = task;
  }
}
