/*
 * Handles the reply to the password reset request. Success needs no data from the reply, while a
 * failure is logged and stored on the owning MSmartUserUserManagerImpl$10 task.
 */
package com.branoro.msmartsdk.middleware.user.user;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

final class MSmartUserUserManagerImpl$10$4 extends BaseJsonHttpResponseHandler<Void> {

    final MSmartUserUserManagerImpl$10 task;

    MSmartUserUserManagerImpl$10$4(MSmartUserUserManagerImpl$10 task, Type type) {
        super(type);
        this.task = task;
    }

    @Override
    public final void onSuccess(String rawJsonData, BaseResult response) {
    }

    @Override
    public final void onFailure(MSmartError msmartError) {
        LogUtils.e("MSmartUserUserManagerImpl", "reset mobile password failed : " + msmartError.toString());
        // The error stored here becomes doInBackground's return value, and onPostExecute sends its
        // code and message to onError.
        task.error = msmartError;
    }

}
