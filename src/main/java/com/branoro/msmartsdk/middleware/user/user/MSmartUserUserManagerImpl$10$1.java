/*
 * Gson type token whose getType() supplies the full BaseResult<ResetMobilePwdVerify> type, so the
 * verify reply handler in MSmartUserUserManagerImpl$10 can parse its payload.
 */
package com.branoro.msmartsdk.middleware.user.user;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.ResetMobilePwdVerify;

final class MSmartUserUserManagerImpl$10$1 extends TypeToken<BaseResult<ResetMobilePwdVerify>> {

    final MSmartUserUserManagerImpl$10 task;

    MSmartUserUserManagerImpl$10$1(MSmartUserUserManagerImpl$10 task) {
        this.task = task;
    }

}
