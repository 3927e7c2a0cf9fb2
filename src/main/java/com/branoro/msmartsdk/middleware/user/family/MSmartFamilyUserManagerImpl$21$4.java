/*
 * Handles the response to the mobile password reset request. Success needs no data, so only a
 * failure is acted on: it is logged and stored on the owning task.
 */
package com.branoro.msmartsdk.middleware.user.family;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

final class MSmartFamilyUserManagerImpl$21$4 extends BaseJsonHttpResponseHandler<Void> {
    final MSmartFamilyUserManagerImpl$21 task;

    MSmartFamilyUserManagerImpl$21$4(MSmartFamilyUserManagerImpl$21 task, Type t) {
        super(t);
        this.task = task;
    }

    public final void onSuccess(String rawJsonResponse, BaseResult ret) {
    }

    public final void onFailure(MSmartError error) {
        LogUtils.e("MSmartFamilyUserManagerImpl", "reset mobile password failed : " + error.toString());
        // Overwrites any error left by the verify step, so the task reports the most recent
        // failure.
        this.task.error = error;
    }
}
