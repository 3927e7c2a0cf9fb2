/*
 * Holds the generic type BaseResult<ApplianceInfoGetResult> in a Gson TypeToken, so the info
 * handler can parse the appliance info reply with its result type intact.
 */
package com.branoro.msmartsdk.middleware.device.family;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.ApplianceInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;

final class MSmartFamilyDeviceManagerImpl$15$3 extends TypeToken<BaseResult<ApplianceInfoGetResult>> {
    final MSmartFamilyDeviceManagerImpl$15 task;

    MSmartFamilyDeviceManagerImpl$15$3(MSmartFamilyDeviceManagerImpl$15 task) {
        super();
        this.task = task;
    }
}
