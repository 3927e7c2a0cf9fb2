/*
 * Captures BaseResult<ApplianceActiveResult> as a Gson TypeToken, whose getType()
 * MSmartFamilyDeviceManagerImpl$3 passes to its activation response handler.
 */
package com.branoro.msmartsdk.middleware.device.family;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.ApplianceActiveResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;

final class MSmartFamilyDeviceManagerImpl$3$1
  extends TypeToken<BaseResult<ApplianceActiveResult>>
{
  final MSmartFamilyDeviceManagerImpl$3 task;

  MSmartFamilyDeviceManagerImpl$3$1(MSmartFamilyDeviceManagerImpl$3 task)
  {
    this.task = task;
  }
}
