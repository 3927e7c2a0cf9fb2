/*
 * Captures the raw BaseResult type in a Gson TypeToken, so the password-reset handler can parse a
 * response that carries no typed result.
 */
package com.branoro.msmartsdk.middleware.user.family;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;

final class MSmartFamilyUserManagerImpl$21$3 extends TypeToken<BaseResult> {
    final MSmartFamilyUserManagerImpl$21 task;

    MSmartFamilyUserManagerImpl$21$3(MSmartFamilyUserManagerImpl$21 task) {
        this.task = task;
    }
}
