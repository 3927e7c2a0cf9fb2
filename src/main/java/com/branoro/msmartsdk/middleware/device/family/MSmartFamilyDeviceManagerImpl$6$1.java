/*
 * Captures the generic type BaseResult<ApplianceHomeListGetResult> through a TypeToken subclass,
 * and its getType() tells the device-list response handler how to parse the server's JSON reply.
 */
package com.branoro.msmartsdk.middleware.device.family;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.ApplianceHomeListGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;

final class MSmartFamilyDeviceManagerImpl$6$1 extends TypeToken<BaseResult<ApplianceHomeListGetResult>>
{
  final MSmartFamilyDeviceManagerImpl$6 task;

  MSmartFamilyDeviceManagerImpl$6$1(MSmartFamilyDeviceManagerImpl$6 task)
  {
    this.task = task;
  }
}
