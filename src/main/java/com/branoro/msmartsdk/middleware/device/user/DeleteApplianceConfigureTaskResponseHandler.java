/*
 * Receives the outcome of an HTTP request for a DeleteApplianceConfigureTask: a failure is written
 * into the task, and a success passes the task's device to updateDeviceState with false.
 */
package com.branoro.msmartsdk.middleware.device.user;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

/**
 * A failure is stored on the task; once the server confirms the delete, the device is taken
 * offline locally.
 */
final class DeleteApplianceConfigureTaskResponseHandler extends BaseJsonHttpResponseHandler<Void>
{
    DeleteApplianceConfigureTaskResponseHandler(DeleteApplianceConfigureTask pTask, Type pType)
    {
        super(pType);
        task = pTask;
    }

    public final void onFailure(MSmartError error)
    {
        LogUtils.e("MSmartUserDeviceManagerImpl", "request delete device failed \uFF1Acode = " + error.getErrorCode() + "  msg = " + error.getErrorMsg());
        // The error is left on the task, where the task can read it after the request returns.
        task.error = error;
    }

    public final void onSuccess(String s, BaseResult<Void> baseresult)
    {
        LogUtils.i("MSmartUserDeviceManagerImpl", "delete active device success");
        MSmartUserDeviceManagerImpl.updateDeviceState(task.device, false);
    }

    final DeleteApplianceConfigureTask task;
}
