/*
 * Captures the raw BaseResult type as a Gson TypeToken for the delete handler of
 * MSmartFamilyDeviceManagerImpl$33.
 */
package com.branoro.msmartsdk.middleware.device.family;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;

final class MSmartFamilyDeviceManagerImpl$33$1
  extends TypeToken<BaseResult>
{
  final MSmartFamilyDeviceManagerImpl$33 task;

  MSmartFamilyDeviceManagerImpl$33$1(MSmartFamilyDeviceManagerImpl$33 task)
  {
    this.task = task;
  }
}
