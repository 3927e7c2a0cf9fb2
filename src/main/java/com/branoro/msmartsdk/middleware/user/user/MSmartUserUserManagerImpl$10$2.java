/*
 * Handles the reply to the reset-mobile verify request. It returns nothing itself: it writes the
 * reset id, or the error, into fields of the owning MSmartUserUserManagerImpl$10 task, which reads
 * them afterwards.
 */
package com.branoro.msmartsdk.middleware.user.user;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.ResetMobilePwdVerify;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

final class MSmartUserUserManagerImpl$10$2 extends BaseJsonHttpResponseHandler<ResetMobilePwdVerify> {

    final MSmartUserUserManagerImpl$10 task;

    MSmartUserUserManagerImpl$10$2(MSmartUserUserManagerImpl$10 task, Type type) {
        super(type);
        this.task = task;
    }

    @Override
    public final void onSuccess(String rawJsonData, BaseResult<ResetMobilePwdVerify> response) {
        // Stores the reset id on the task; doInBackground reads task.resetId when it builds the
        // password reset request that follows this one.
        task.resetId = response.getResult().getResetId();
    }

    @Override
    public final void onFailure(MSmartError msmartError) {
        LogUtils.e("MSmartUserUserManagerImpl", "reset mobile verify : " + msmartError.toString());
        // Recording the error on the task makes doInBackground return it, so onPostExecute reports
        // it through listener.onError.
        task.error = msmartError;
    }

}
