/*
 * Gson type token that captures BaseResult<UserLoginResult> at run time, so the login reply
 * handler can parse the JSON body into that generic type.
 */
package com.branoro.msmartsdk.middleware.user.family;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.UserLoginResult;

final class MSmartFamilyUserManagerImpl$41$3 extends TypeToken<BaseResult<UserLoginResult>>
{

    final MSmartFamilyUserManagerImpl$41 task;

    MSmartFamilyUserManagerImpl$41$3(MSmartFamilyUserManagerImpl$41 task)
    {
        super();
        this.task = task;
    }
}
