/*
 * Handles the reply to a request sent for a ConfigureTask. A failure is logged and stored in
 * task.error. On success the task's device is removed from both the user-device and device tables
 * by serial number, recorded as a status-change device, and announced with the false flag.
 */
package com.branoro.msmartsdk.middleware.device.user;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

final class ConfigureTaskResponseHandler extends BaseJsonHttpResponseHandler<Void>
{

    ConfigureTaskResponseHandler(ConfigureTask pConfigureTask, Type pType)
    {
        super(pType);
        task = pConfigureTask;
    }

    public final void onFailure(MSmartError error)
    {
        LogUtils.e("MSmartUserDeviceManagerImpl", (new StringBuilder("request delete device failed \uFF1Acode = ")).append(error.getErrorCode()).append("  msg = ").append(error.getErrorMsg()).toString());
        task.error = error;
    }

    public final void onSuccess(String s, BaseResult<Void> baseresult)
    {
        // The parsed reply is not read; every step is keyed on task.device's serial number, so
        // that field must be set before the request is sent.
        MSmartUserDeviceManagerImpl.getUserDeviceDao().deleteUserDeviceBySN(task.device.getSN());
        MSmartUserDeviceManagerImpl.getDeviceDao().deleteDeviceByDeviceSnBySingle(task.device.getSN());
        MSmartUserDeviceManagerImpl.saveStatusNotifyChangeDevice(task.device);
        MSmartUserDeviceManagerImpl.notifyUserDeviceUpdate(task.device, false);
    }

    final ConfigureTask task;
}
