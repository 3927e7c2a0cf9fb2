/*
 * Gson type token capturing BaseResult<LoginIdResult> at run time, so the app-info login task's
 * login-id handler can parse its JSON reply.
 */
package com.branoro.msmartsdk.middleware.user.family;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.LoginIdResult;

final class MSmartFamilyUserManagerImpl$43$1 extends TypeToken<BaseResult<LoginIdResult>>
{

    final MSmartFamilyUserManagerImpl$43 task;

    MSmartFamilyUserManagerImpl$43$1(MSmartFamilyUserManagerImpl$43 task)
    {
        super();
        this.task = task;
    }
}
