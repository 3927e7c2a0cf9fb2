/*
 * Captures BaseResult<ThirdLoginResult> as a Gson TypeToken, so getType() tells the third-party
 * login handler to parse the response into that generic type.
 */
package com.branoro.msmartsdk.middleware.user.family;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.ThirdLoginResult;

final class MSmartFamilyUserManagerImpl$31$1 extends TypeToken<BaseResult<ThirdLoginResult>> {
    final MSmartFamilyUserManagerImpl$31 task;

    MSmartFamilyUserManagerImpl$31$1(MSmartFamilyUserManagerImpl$31 task) {
        this.task = task;
    }
}
