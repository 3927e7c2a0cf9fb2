/*
 * Holds the raw BaseResult type in a Gson TypeToken, giving the delete-request handler the type to
 * parse the reply into.
 */
package com.branoro.msmartsdk.middleware.device.family;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;

final class MSmartFamilyDeviceManagerImpl$19$1 extends TypeToken<BaseResult> {
    final MSmartFamilyDeviceManagerImpl$19 task;

    MSmartFamilyDeviceManagerImpl$19$1(MSmartFamilyDeviceManagerImpl$19 task) {
        super();
        this.task = task;
    }
}
