/*
 * Handles the reply to a delete request made for a $27 task. On failure it logs the error code and
 * message and stores the error in the task's error field. On success it logs that the active
 * device was deleted and passes the task's device and false to updateDeviceState.
 */
package com.branoro.msmartsdk.middleware.device.family;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

final class MSmartFamilyDeviceManagerImpl$27$2 extends BaseJsonHttpResponseHandler<Void> {

    MSmartFamilyDeviceManagerImpl$27$2(MSmartFamilyDeviceManagerImpl$27 task, Type type)
    {
        super(type);
        this.task = task;
    }

    @Override
    public final void onFailure(MSmartError msserror)
    {
    	LogUtils.e("MSmartFamilyDeviceManagerImpl", (new StringBuilder("request delete device failed \uFF1A")).append("code = ").append(msserror.getErrorCode()).append("  msg = ").append(msserror.getErrorMsg()).toString());
        // The failure is kept on the task rather than reported here, so the task decides what to
        // return.
        task.error = (MSmartError)msserror;
    }

    @Override
    public final void onSuccess(String rawData, BaseResult result)
    {
    	LogUtils.i("MSmartFamilyDeviceManagerImpl", "delete active device success");
        // It reads the device field of the task, so that field must be set before the request is
        // made.
        MSmartFamilyDeviceManagerImpl.updateDeviceState(task.device, false);
    }

    final MSmartFamilyDeviceManagerImpl$27 task;
}
