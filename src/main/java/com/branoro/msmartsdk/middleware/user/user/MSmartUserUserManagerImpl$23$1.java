/*
 * Gson type token giving the BaseResult<UserLoginResult> type for MSmartUserUserManagerImpl$23's
 * login reply handling.
 */
package com.branoro.msmartsdk.middleware.user.user;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.UserLoginResult;

final class MSmartUserUserManagerImpl$23$1 extends TypeToken<BaseResult<UserLoginResult>> {

    final MSmartUserUserManagerImpl$23 task;

    MSmartUserUserManagerImpl$23$1(MSmartUserUserManagerImpl$23 task) {
        this.task = task;
    }

}
