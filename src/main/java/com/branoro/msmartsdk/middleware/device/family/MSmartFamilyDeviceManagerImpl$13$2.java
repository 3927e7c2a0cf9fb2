/*
 * Receives the outcome of the device modify request for the task that posted it. Success is only
 * logged. Failure is logged with its code and message and stored on the task's error field. The
 * task reads that field after the post to decide whether to update its local copy and what to
 * report.
 */
package com.branoro.msmartsdk.middleware.device.family;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

final class MSmartFamilyDeviceManagerImpl$13$2 extends BaseJsonHttpResponseHandler<Void> {
    final MSmartFamilyDeviceManagerImpl$13 task;

    MSmartFamilyDeviceManagerImpl$13$2(MSmartFamilyDeviceManagerImpl$13 task, Type type) {
        super(type);
        this.task = task;
    }

    @Override
    public final void onSuccess(String statusCode, BaseResult<Void> resp) {
        LogUtils.d("MSmartFamilyDeviceManagerImpl", "request modify device success!");
    }

    @Override
    public final void onFailure(MSmartError error) {
        LogUtils.e("MSmartFamilyDeviceManagerImpl", "request modify device failed ：code = " + error.getErrorCode() + "| msg = " + error.getErrorMsg());
        // A non-null error here stops the task from renaming the device locally and becomes the
        // task's result.
        this.task.error = error;
    }
}
