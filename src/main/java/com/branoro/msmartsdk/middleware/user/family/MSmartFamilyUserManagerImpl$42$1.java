/*
 * Gson type token capturing BaseResult<LoginIdResult> at run time, so the push-token login task's
 * login-id handler can parse its JSON reply.
 */
package com.branoro.msmartsdk.middleware.user.family;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.LoginIdResult;

final class MSmartFamilyUserManagerImpl$42$1 extends TypeToken<BaseResult<LoginIdResult>>
{

    final MSmartFamilyUserManagerImpl$42 task;

    MSmartFamilyUserManagerImpl$42$1(MSmartFamilyUserManagerImpl$42 task)
    {
        super();
        this.task = task;
    }
}
