/*
 * Captures the full generic type BaseResult<Appliance2GBind> through a TypeToken subclass, whose
 * getType() the 2G bind task passes to its response handler for JSON parsing.
 */
package com.branoro.msmartsdk.middleware.device.family;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.Appliance2GBind;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;

final class MSmartFamilyDeviceManagerImpl$4$1 extends TypeToken<BaseResult<Appliance2GBind>>
{
  final MSmartFamilyDeviceManagerImpl$4 task;

  MSmartFamilyDeviceManagerImpl$4$1(MSmartFamilyDeviceManagerImpl$4 task)
  {
    this.task = task;
  }
}
