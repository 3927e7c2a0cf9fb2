/*
 * Captures BaseResult<ThirdLoginAppInfoResult> as a Gson TypeToken, so getType() tells the
 * app-info login handler to parse the response into that generic type.
 */
package com.branoro.msmartsdk.middleware.user.family;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.ThirdLoginAppInfoResult;

final class MSmartFamilyUserManagerImpl$32$1 extends TypeToken<BaseResult<ThirdLoginAppInfoResult>> {
    final MSmartFamilyUserManagerImpl$32 task;

    MSmartFamilyUserManagerImpl$32$1(MSmartFamilyUserManagerImpl$32 task) {
        this.task = task;
    }
}
