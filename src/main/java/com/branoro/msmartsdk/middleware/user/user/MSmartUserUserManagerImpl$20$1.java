/*
 * Gson type token giving the BaseResult<ThirdLoginResult> type that MSmartUserUserManagerImpl$20
 * passes to its login reply handler.
 */
package com.branoro.msmartsdk.middleware.user.user;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.ThirdLoginResult;

final class MSmartUserUserManagerImpl$20$1 extends TypeToken<BaseResult<ThirdLoginResult>> {

    final MSmartUserUserManagerImpl$20 task;

    MSmartUserUserManagerImpl$20$1(MSmartUserUserManagerImpl$20 task) {
        this.task = task;
    }

}
