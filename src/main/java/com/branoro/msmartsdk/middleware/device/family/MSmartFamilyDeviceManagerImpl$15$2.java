/*
 * Handles the reply to the device bind request. On success it stores the appliance id from the
 * reply on the task, where the follow-up info request reads it. On failure it logs the code and
 * message and stores the error on the task, which the task returns as its result.
 */
package com.branoro.msmartsdk.middleware.device.family;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.ApplianceFamilyBindResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

final class MSmartFamilyDeviceManagerImpl$15$2 extends BaseJsonHttpResponseHandler<ApplianceFamilyBindResult> {
    final MSmartFamilyDeviceManagerImpl$15 task;

    MSmartFamilyDeviceManagerImpl$15$2(MSmartFamilyDeviceManagerImpl$15 task, Type type) {
        super(type);
        this.task = task;
    }

    @Override
    public final void onSuccess(String statusCode, BaseResult<ApplianceFamilyBindResult> resp) {
        this.task.applianceId = resp.getResult().getId();
    }

    @Override
    public final void onFailure(MSmartError error) {
        LogUtils.e("MSmartFamilyDeviceManagerImpl", "activate failed :Code  =" + error.getErrorCode() + "   msg = " + error.getErrorMsg());
        this.task.error = error;
    }
}
