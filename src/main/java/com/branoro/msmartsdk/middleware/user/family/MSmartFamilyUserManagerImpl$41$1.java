/*
 * Captures the generic type BaseResult<LoginIdResult> through a TypeToken subclass, so Gson can
 * see the full parameterized type at runtime.
 */
package com.branoro.msmartsdk.middleware.user.family;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.LoginIdResult;

final class MSmartFamilyUserManagerImpl$41$1 extends TypeToken<BaseResult<LoginIdResult>>
{
    final MSmartFamilyUserManagerImpl$41 task;

    MSmartFamilyUserManagerImpl$41$1(MSmartFamilyUserManagerImpl$41 task)
    {
        this.task = task;
    }
}
