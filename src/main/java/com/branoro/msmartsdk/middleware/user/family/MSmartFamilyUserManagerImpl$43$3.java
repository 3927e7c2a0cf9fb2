/*
 * Gson type token capturing BaseResult<UserLoginAppInfoResult> at run time, so the app-info login
 * reply parses into that generic type.
 */
package com.branoro.msmartsdk.middleware.user.family;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.UserLoginAppInfoResult;

final class MSmartFamilyUserManagerImpl$43$3 extends TypeToken<BaseResult<UserLoginAppInfoResult>>
{

    final MSmartFamilyUserManagerImpl$43 task;

    MSmartFamilyUserManagerImpl$43$3(MSmartFamilyUserManagerImpl$43 task)
    {
        super();
        this.task = task;
    }
}
