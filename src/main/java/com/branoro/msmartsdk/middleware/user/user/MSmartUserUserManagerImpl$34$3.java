/*
 * Gson TypeToken that captures BaseResult<UserLoginResult>. It is the parse type for the login
 * response of MSmartUserUserManagerImpl$34, which $34$4 handles.
 */
package com.branoro.msmartsdk.middleware.user.user;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.UserLoginResult;

final class MSmartUserUserManagerImpl$34$3
        extends TypeToken<BaseResult<UserLoginResult>> {
    final MSmartUserUserManagerImpl$34 task;

    MSmartUserUserManagerImpl$34$3(MSmartUserUserManagerImpl$34 task) {
        this.task = task;
    }
}
