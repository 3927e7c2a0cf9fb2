/*
 * Handles the unbind reply for UnbindDeviceTask. A failure is logged and stored in task.error,
 * which onPostExecute then passes to Util.callOnFailure. On success the device is removed from
 * both tables by serial number, saved as a status-change device, and announced with the false
 * flag, matching the task's local-only path.
 */
package com.branoro.msmartsdk.middleware.device.user;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

final class UnbindDeviceTaskResponseHandler extends BaseJsonHttpResponseHandler<Void>
{

    UnbindDeviceTaskResponseHandler(UnbindDeviceTask pTask, Type pType)
    {
        super(pType);
        task = pTask;
    }

    public final void onFailure(MSmartError error)
    {
        LogUtils.e("MSmartUserDeviceManagerImpl", (new StringBuilder("request delete device failed \uFF1Acode = ")).append(error.getErrorCode()).append("  msg = ").append(error.getErrorMsg()).toString());
        task.error = error;
    }

    public final void onSuccess(String s, BaseResult<Void> baseresult)
    {
        // The parsed reply is not read; all cleanup is keyed on task.device's serial number.
        MSmartUserDeviceManagerImpl.getUserDeviceDao().deleteUserDeviceBySN(task.device.getSN());
        MSmartUserDeviceManagerImpl.getDeviceDao().deleteDeviceByDeviceSnBySingle(task.device.getSN());
        MSmartUserDeviceManagerImpl.saveStatusNotifyChangeDevice(task.device);
        MSmartUserDeviceManagerImpl.notifyUserDeviceUpdate(task.device, false);
    }

    final UnbindDeviceTask task;
}
