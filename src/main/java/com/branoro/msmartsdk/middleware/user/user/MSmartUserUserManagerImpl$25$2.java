/*
 * Handles the session-update response for MSmartUserUserManagerImpl$25. A failure is stored in the
 * task's error and logged with its code and message. A success is only logged, since the result
 * body is not used.
 */
package com.branoro.msmartsdk.middleware.user.user;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

final class MSmartUserUserManagerImpl$25$2
        extends BaseJsonHttpResponseHandler<Void> {
    final MSmartUserUserManagerImpl$25 task;

    MSmartUserUserManagerImpl$25$2(MSmartUserUserManagerImpl$25 task, Type type) {
        super(type);
        this.task = task;
    }

    @Override
    public final void onFailure(MSmartError error) {
        // doInBackground returns this field, so setting it is what makes the listener's onError
        // run.
        this.task.error = error;
        StringBuilder message = new StringBuilder();
        message.append("updateUserSession failed , errorCode = ");
        message.append(error.getErrorCode());
        message.append(", errorMessage = ");
        message.append(error.getErrorMsg());
        LogUtils.d("MSmartUserUserManagerImpl", message.toString());
    }

    @Override
    public final void onSuccess(String response, BaseResult<Void> result) {
        LogUtils.d("MSmartUserUserManagerImpl", "updateUserSession success");
    }
}
