/*
 * Handles the reply to an appliance delete request for the task's device. Success calls
 * updateDeviceState with that device and false. Failure is logged with its code and message and
 * stored on the task's error field for the task to read.
 */
package com.branoro.msmartsdk.middleware.device.family;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

final class MSmartFamilyDeviceManagerImpl$19$2 extends BaseJsonHttpResponseHandler<Void> {
    final MSmartFamilyDeviceManagerImpl$19 task;

    MSmartFamilyDeviceManagerImpl$19$2(MSmartFamilyDeviceManagerImpl$19 task, Type type) {
        super(type);
        this.task = task;
    }

    @Override
    public final void onSuccess(String statusCode, BaseResult<Void> resp) {
        MSmartFamilyDeviceManagerImpl.updateDeviceState(this.task.device, false);
    }

    @Override
    public final void onFailure(MSmartError error) {
        LogUtils.e("MSmartFamilyDeviceManagerImpl", "request delete device failed ：code = " + error.getErrorCode() + "  msg = " + error.getErrorMsg());
        this.task.error = error;
    }
}
