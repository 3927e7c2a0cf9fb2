/*
 * Handles the reply to the delete request that $25 posts synchronously from doInBackground. On
 * failure it logs the code and message and stores the error in the task's error field, which
 * doInBackground returns once the post ends. On success it logs and passes the task's device and
 * false to updateDeviceState.
 */
package com.branoro.msmartsdk.middleware.device.family;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

final class MSmartFamilyDeviceManagerImpl$25$2 extends BaseJsonHttpResponseHandler<Void>
{

    MSmartFamilyDeviceManagerImpl$25$2(MSmartFamilyDeviceManagerImpl$25 task, Type type)
    {
        super(type);
        this.task = task;
    }

    @Override
    public final void onFailure(MSmartError msmartError)
    {
        LogUtils.e("MSmartFamilyDeviceManagerImpl", (new StringBuilder("request delete device failed \uff1acode = ")).append(msmartError.getErrorCode()).append("  msg = ").append(msmartError.getErrorMsg()).toString());
        // Since the post blocks, this value is in place when doInBackground reads error on the
        // next line.
        task.error = msmartError;
    }

    @Override
    public final void onSuccess(String rawData, BaseResult result)
    {
        LogUtils.i("MSmartFamilyDeviceManagerImpl", "delete active device success");
        // The task's device is set before the post is made, so it is non-null here.
        MSmartFamilyDeviceManagerImpl.updateDeviceState(task.device, false);
    }

    final MSmartFamilyDeviceManagerImpl$25 task;
}
