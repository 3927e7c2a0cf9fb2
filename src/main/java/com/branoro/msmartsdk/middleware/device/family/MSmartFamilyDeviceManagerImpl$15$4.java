/*
 * Handles the reply to the appliance info request sent after binding. On success it marks the
 * device activated in the database (keyed by serial number) and on the in-memory object. The
 * reply's online flag then picks the next step: online devices get WAN online status true and go
 * to handleOnlineDevice, and offline ones get it false and go to updateDeviceState with true. On
 * failure only a log line is written.
 */
package com.branoro.msmartsdk.middleware.device.family;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.ApplianceInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

final class MSmartFamilyDeviceManagerImpl$15$4 extends BaseJsonHttpResponseHandler<ApplianceInfoGetResult> {
    final MSmartFamilyDeviceManagerImpl$15 task;

    MSmartFamilyDeviceManagerImpl$15$4(MSmartFamilyDeviceManagerImpl$15 task, Type type) {
        super(type);
        this.task = task;
    }

    @Override
    public final void onSuccess(String statusCode, BaseResult<ApplianceInfoGetResult> resp) {
        MSmartFamilyDeviceManagerImpl.getDeviceDbManager().updateActivateStatus(this.task.device.getSN(), true);
        this.task.device.setActivateStatus(true);
        if(resp.getResult().isOnline()) {
            MSmartFamilyDeviceManagerImpl.getDeviceDbManager().updateWanOnlineStatus(this.task.device.getSN(), true);
            MSmartFamilyDeviceManagerImpl.handleOnlineDevice(this.task.device);
        }
        else {
            MSmartFamilyDeviceManagerImpl.getDeviceDbManager().updateWanOnlineStatus(this.task.device.getSN(), false);
            MSmartFamilyDeviceManagerImpl.updateDeviceState(this.task.device, true);
        }
    }

    @Override
    public final void onFailure(MSmartError error) {
        LogUtils.e("MSmartFamilyDeviceManagerImpl", "activate failed :Code  =" + error.getErrorCode() + "   msg = " + error.getErrorMsg());
    }
}
