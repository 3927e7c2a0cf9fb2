/*
 * Gson type token giving the BaseResult<ThirdLoginAppInfoResult> type that
 * MSmartUserUserManagerImpl$21 passes to its login reply handler.
 */
package com.branoro.msmartsdk.middleware.user.user;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.ThirdLoginAppInfoResult;

final class MSmartUserUserManagerImpl$21$1 extends TypeToken<BaseResult<ThirdLoginAppInfoResult>> {

    final MSmartUserUserManagerImpl$21 task;

    MSmartUserUserManagerImpl$21$1(MSmartUserUserManagerImpl$21 task) {
        this.task = task;
    }

}
