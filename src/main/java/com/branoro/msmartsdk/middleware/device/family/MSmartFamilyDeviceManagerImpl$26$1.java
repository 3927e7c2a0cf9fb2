/*
 * A Gson type token for BaseResult, whose getType() tells the $26 delete-response handler what
 * type to parse the server reply into.
 */
package com.branoro.msmartsdk.middleware.device.family;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;

final class MSmartFamilyDeviceManagerImpl$26$1 extends TypeToken<BaseResult> {

    MSmartFamilyDeviceManagerImpl$26$1(MSmartFamilyDeviceManagerImpl$26 task)
    {
        super();
        this.task = task;
    }

    final MSmartFamilyDeviceManagerImpl$26 task;
}
