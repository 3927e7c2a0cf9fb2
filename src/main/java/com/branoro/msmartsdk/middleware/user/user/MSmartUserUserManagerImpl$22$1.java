/*
 * Gson type token giving the BaseResult<ThirdLoginResult> type that MSmartUserUserManagerImpl$22
 * uses to parse its login reply.
 */
package com.branoro.msmartsdk.middleware.user.user;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.ThirdLoginResult;

final class MSmartUserUserManagerImpl$22$1 extends TypeToken<BaseResult<ThirdLoginResult>> {

    final MSmartUserUserManagerImpl$22 task;

    MSmartUserUserManagerImpl$22$1(MSmartUserUserManagerImpl$22 task) {
        this.task = task;
    }

}
