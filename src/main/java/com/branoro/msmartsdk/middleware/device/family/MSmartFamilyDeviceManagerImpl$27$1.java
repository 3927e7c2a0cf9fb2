/*
 * A Gson type token for BaseResult, whose getType() gives the $27 delete-response handler the type
 * to parse the server reply into.
 */
package com.branoro.msmartsdk.middleware.device.family;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;

final class MSmartFamilyDeviceManagerImpl$27$1 extends TypeToken<BaseResult>
{

    MSmartFamilyDeviceManagerImpl$27$1(MSmartFamilyDeviceManagerImpl$27 task)
    {
        super();
        this.task = task;
    }

    final MSmartFamilyDeviceManagerImpl$27 task;
}
