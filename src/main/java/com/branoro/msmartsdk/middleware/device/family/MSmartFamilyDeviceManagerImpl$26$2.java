/*
 * Handles the reply to the delete request that $26 posts synchronously. On failure it logs the
 * code and message and stores the error in the task's error field for doInBackground to return. On
 * success it passes the task's device and false to updateDeviceState.
 */
package com.branoro.msmartsdk.middleware.device.family;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

final class MSmartFamilyDeviceManagerImpl$26$2 extends BaseJsonHttpResponseHandler<Void> {

    MSmartFamilyDeviceManagerImpl$26$2(MSmartFamilyDeviceManagerImpl$26 task, Type type)
    {
        super(type);
        this.task = task;
    }

    @Override
    public final void onFailure(MSmartError msserror)
    {
    	LogUtils.e("MSmartFamilyDeviceManagerImpl", (new StringBuilder("request delete device failed \uFF1A")).append("code = ").append(msserror.getErrorCode()).append("  msg = ").append(msserror.getErrorMsg()).toString());
        // Stored on the task so the blocking post's caller can return it right after the call
        // ends.
        task.error = (MSmartError)msserror;
    }

    @Override
    public final void onSuccess(String rawData, BaseResult<Void> result)
    {
        // The device is non-null, because doInBackground posts only after a match.
        MSmartFamilyDeviceManagerImpl.updateDeviceState(task.device, false);
    }

    final MSmartFamilyDeviceManagerImpl$26 task;
}
