/*
 * Captures the generic type BaseResult<ResetMobilePwdVerify> as a Gson TypeToken subclass, so
 * getType() tells the verify handler what type to parse the response into.
 */
package com.branoro.msmartsdk.middleware.user.family;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.ResetMobilePwdVerify;

final class MSmartFamilyUserManagerImpl$21$1 extends TypeToken<BaseResult<ResetMobilePwdVerify>> {
    final MSmartFamilyUserManagerImpl$21 task;

    MSmartFamilyUserManagerImpl$21$1(MSmartFamilyUserManagerImpl$21 task) {
        this.task = task;
    }
}
