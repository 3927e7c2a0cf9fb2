/*
 * Handles the login-id reply of the app-info login task by storing the returned login id in shared
 * preferences under SP_KEY_LOGIN_ID. A failure is saved in the task's error field, which the task
 * reads after its posts.
 */
package com.branoro.msmartsdk.middleware.user.family;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.LoginIdResult;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;

import java.lang.reflect.Type;

final class MSmartFamilyUserManagerImpl$43$2 extends BaseJsonHttpResponseHandler<LoginIdResult>
{
    final MSmartFamilyUserManagerImpl$43 task;

    MSmartFamilyUserManagerImpl$43$2(MSmartFamilyUserManagerImpl$43 task, Type type)
    {
        super(type);
        this.task = task;
    }

    @Override
    public final void onSuccess(String s, BaseResult<LoginIdResult> baseresult)
    {
        SharedPreferencesUtils.setParam(task.manager.context, Const.SP_KEY_LOGIN_ID, baseresult.getResult().getLoginId());
    }

    @Override
    public final void onFailure(MSmartError mSmartError)
    {
        // The login handler writes this field too, so when both requests fail, the later login
        // error is the one kept.
        task.error = mSmartError;
    }
}
