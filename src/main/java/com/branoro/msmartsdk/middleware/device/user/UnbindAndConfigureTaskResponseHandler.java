/*
 * Handles the unbind reply for UnbindAndConfigureTask. A failure is logged and stored in
 * task.error. On success the device is deleted from the user-device and device tables by serial
 * number, saved as a status-change device, and announced with the false flag.
 */
package com.branoro.msmartsdk.middleware.device.user;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

final class UnbindAndConfigureTaskResponseHandler extends BaseJsonHttpResponseHandler<Void>
{

    UnbindAndConfigureTaskResponseHandler(UnbindAndConfigureTask pUnbindAndConfigureTask, Type pType)
    {
        super(pType);
        task = pUnbindAndConfigureTask;
    }

    public final void onFailure(MSmartError error)
    {
        LogUtils.e("MSmartUserDeviceManagerImpl", (new StringBuilder("request delete device failed \uFF1Acode = ")).append(error.getErrorCode()).append("  msg = ").append(error.getErrorMsg()).toString());
        task.error = error;
    }

    public final void onSuccess(String s, BaseResult<Void> baseresult)
    {
        // task.device was set by the task's SSID search before the request was sent, and only its
        // serial number is used here.
        MSmartUserDeviceManagerImpl.getUserDeviceDao().deleteUserDeviceBySN(task.device.getSN());
        MSmartUserDeviceManagerImpl.getDeviceDao().deleteDeviceByDeviceSnBySingle(task.device.getSN());
        MSmartUserDeviceManagerImpl.saveStatusNotifyChangeDevice(task.device);
        MSmartUserDeviceManagerImpl.notifyUserDeviceUpdate(task.device, false);
    }

    final UnbindAndConfigureTask task;
}
