/*
 * Handles the reply to the delete request that $20 posts synchronously. On failure it logs the
 * code and message and stores the error in the task's error field, which doInBackground then
 * returns. On success it passes the task's device and false to updateDeviceState.
 */
package com.branoro.msmartsdk.middleware.device.family;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

final class MSmartFamilyDeviceManagerImpl$20$2 extends BaseJsonHttpResponseHandler<Void> {

    MSmartFamilyDeviceManagerImpl$20$2(MSmartFamilyDeviceManagerImpl$20 task, Type type) {
        super(type);
        this.task = task;
    }

    @Override
    public final void onFailure(MSmartError error) {
        LogUtils.e("MSmartFamilyDeviceManagerImpl", (new StringBuilder("request delete device failed \uFF1A")).append("code = ").append(error.getErrorCode()).append("  msg = ").append(error.getErrorMsg()).toString());
        // Because the post is synchronous, this assignment completes before doInBackground reads
        // error.
        task.error = (MSmartError)error;
    }

    @Override
    public final void onSuccess(String rawData, BaseResult<Void> result) {
        // The task's device is never null here, because doInBackground only posts after a device
        // matched.
        MSmartFamilyDeviceManagerImpl.updateDeviceState(task.device, false);
    }

    final MSmartFamilyDeviceManagerImpl$20 task;
}
