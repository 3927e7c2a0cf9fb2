/*
 * Holds the generic type BaseResult<ApplianceFamilyBindResult> in a Gson TypeToken, so the bind
 * handler can parse the server reply with its result type intact.
 */
package com.branoro.msmartsdk.middleware.device.family;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.ApplianceFamilyBindResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;

final class MSmartFamilyDeviceManagerImpl$15$1 extends TypeToken<BaseResult<ApplianceFamilyBindResult>> {
    final MSmartFamilyDeviceManagerImpl$15 task;

    MSmartFamilyDeviceManagerImpl$15$1(MSmartFamilyDeviceManagerImpl$15 task) {
        super();
        this.task = task;
    }
}
