/*
 * Gson TypeToken that captures BaseResult<ThirdLoginAppInfoResult>. Its getType() tells the $24$2
 * handler how to parse the third-party login response.
 */
package com.branoro.msmartsdk.middleware.user.user;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.ThirdLoginAppInfoResult;

final class MSmartUserUserManagerImpl$24$1
        extends TypeToken<BaseResult<ThirdLoginAppInfoResult>> {
    final MSmartUserUserManagerImpl$24 task;

    MSmartUserUserManagerImpl$24$1(MSmartUserUserManagerImpl$24 task) {
        this.task = task;
    }
}
