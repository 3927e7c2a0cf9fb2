/*
 * A Gson type token for BaseResult, whose getType() tells the $25 delete-response handler what
 * type to parse the reply into.
 */
package com.branoro.msmartsdk.middleware.device.family;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;

final class MSmartFamilyDeviceManagerImpl$25$1 extends TypeToken<BaseResult>
{

    MSmartFamilyDeviceManagerImpl$25$1(MSmartFamilyDeviceManagerImpl$25 task)
    {
        super();
        this.task = task;
    }

    final MSmartFamilyDeviceManagerImpl$25 task;
}
