/*
 * Holds the raw BaseResult type in a Gson TypeToken subclass, so getType() gives the
 * modify-request handler the type to parse the reply into.
 */
package com.branoro.msmartsdk.middleware.device.family;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;

final class MSmartFamilyDeviceManagerImpl$13$1 extends TypeToken<BaseResult> {
    final MSmartFamilyDeviceManagerImpl$13 task;

    MSmartFamilyDeviceManagerImpl$13$1(MSmartFamilyDeviceManagerImpl$13 task) {
        super();
        this.task = task;
    }
}
