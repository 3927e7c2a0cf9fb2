/*
 * Captures the raw BaseResult type with a TypeToken subclass so the delete response handler can
 * parse the server's reply.
 */
package com.branoro.msmartsdk.middleware.device.family;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;

final class MSmartFamilyDeviceManagerImpl$9$1 extends TypeToken<BaseResult>
{
  final MSmartFamilyDeviceManagerImpl$9 task;

  MSmartFamilyDeviceManagerImpl$9$1(MSmartFamilyDeviceManagerImpl$9 task)
  {
    this.task = task;
  }
}
