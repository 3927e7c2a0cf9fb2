/*
 * Captures the raw BaseResult type as a Gson TypeToken for the delete handler of
 * MSmartFamilyDeviceManagerImpl$34.
 */
package com.branoro.msmartsdk.middleware.device.family;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;

final class MSmartFamilyDeviceManagerImpl$34$1
  extends TypeToken<BaseResult>
{
  final MSmartFamilyDeviceManagerImpl$34 task;

  MSmartFamilyDeviceManagerImpl$34$1(MSmartFamilyDeviceManagerImpl$34 task)
  {
    this.task = task;
  }
}
