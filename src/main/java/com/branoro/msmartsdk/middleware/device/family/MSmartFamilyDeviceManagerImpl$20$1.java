/*
 * A Gson type token for BaseResult; $20 passes its getType() to the delete-response handler so the
 * reply can be parsed.
 */
package com.branoro.msmartsdk.middleware.device.family;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;

final class MSmartFamilyDeviceManagerImpl$20$1 extends TypeToken<BaseResult> {

    MSmartFamilyDeviceManagerImpl$20$1(MSmartFamilyDeviceManagerImpl$20 task) {
        this.task = task;
    }

    final MSmartFamilyDeviceManagerImpl$20 task;
}
