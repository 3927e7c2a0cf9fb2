package com.branoro.msmartsdk.middleware.device.family;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.ApplianceInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

/**
 * Handles the appliance info reply that follows a successful family bind.
 */
final class MSmartFamilyDeviceManagerImpl$15$4 extends BaseJsonHttpResponseHandler<ApplianceInfoGetResult> {
    final MSmartFamilyDeviceManagerImpl$15 this$1;

    MSmartFamilyDeviceManagerImpl$15$4(MSmartFamilyDeviceManagerImpl$15 task, Type type) {
        super(type);
        this.this$1 = task;
    }

    @Override
    public final void onSuccess(String statusCode, BaseResult<ApplianceInfoGetResult> resp) {
        // Activation is marked in both the store and the in-memory device before the online state
        // is recorded.
        MSmartFamilyDeviceManagerImpl.getDeviceDbManager().updateActivateStatus(this.this$1.device.getSN(), true);
        this.this$1.device.setActivateStatus(true);
        // Online devices go through online handling. Offline ones only have their state updated
        // with true.
        if(resp.getResult().isOnline()) {
            MSmartFamilyDeviceManagerImpl.getDeviceDbManager().updateWanOnlineStatus(this.this$1.device.getSN(), true);
            MSmartFamilyDeviceManagerImpl.handleOnlineDevice(this.this$1.device);
        }
        else {
            MSmartFamilyDeviceManagerImpl.getDeviceDbManager().updateWanOnlineStatus(this.this$1.device.getSN(), false);
            MSmartFamilyDeviceManagerImpl.updateDeviceState(this.this$1.device, true);
        }
    }

    @Override
    public final void onFailure(MSmartError error) {
        // A failure here is only logged and never sets the task error, so the task can still
        // report success.
        LogUtils.e("MSmartFamilyDeviceManagerImpl", "activate failed :Code  =" + error.getErrorCode() + "   msg = " + error.getErrorMsg());
    }
}
