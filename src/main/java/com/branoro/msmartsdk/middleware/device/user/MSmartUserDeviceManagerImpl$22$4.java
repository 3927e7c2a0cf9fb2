/*
 * Handles the reply to the second request in the bind flow, which fetches appliance info for the
 * newly bound id. On success it marks the stored user-device record for the reply's sn as bound to
 * the current user, then updates the target device's WAN online flag and its state to match the
 * online status the server reported. On failure it logs the error and stores it in the same
 * bindError field that the bind handler uses, so the task returns it.
 */
package com.branoro.msmartsdk.middleware.device.user;

import com.branoro.msmartsdk.common.datas.DataUserDevice;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.ApplianceInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

final class MSmartUserDeviceManagerImpl$22$4 extends BaseJsonHttpResponseHandler<ApplianceInfoGetResult> {

	final MSmartUserDeviceManagerImpl$22 task;

	MSmartUserDeviceManagerImpl$22$4(MSmartUserDeviceManagerImpl$22 mSmartUserDeviceManagerImpl$22, Type type) {
		super(type);
		task = mSmartUserDeviceManagerImpl$22;
	}

	@Override
	public final void onSuccess(String s, BaseResult<ApplianceInfoGetResult> baseresult) {
		// The record is looked up by the current user id and the sn from the reply, not by the
		// task's own device, and is then saved with that user as the binder.
		DataUserDevice datauserdevice = MSmartUserDeviceManagerImpl.getUserDeviceDao().queryUserDeviceByUserIdAndSN(MSmartUserDeviceManagerImpl.getUserId(), baseresult.getResult().getSn());
		datauserdevice.setBindUserId(MSmartUserDeviceManagerImpl.getUserId());
		MSmartUserDeviceManagerImpl.getUserDeviceDao().updateUserDevice(datauserdevice.getUserDeviceEntity());
		// The online flag picks the path: an online device is flagged true and goes to
		// handleOnlineDevice, while an offline one is flagged false and goes to updateDeviceState
		// with true.
		if (baseresult.getResult().isOnline()) {
			MSmartUserDeviceManagerImpl.getDeviceDao().updateWanOnlineStatusBySingle(task.targetDevice.getSN(), true);
			MSmartUserDeviceManagerImpl.handleOnlineDevice(task.targetDevice);
		} else {
			MSmartUserDeviceManagerImpl.getDeviceDao().updateWanOnlineStatusBySingle(task.targetDevice.getSN(), false);
			MSmartUserDeviceManagerImpl.updateDeviceState(task.targetDevice, true);
		}
	}

	@Override
	public final void onFailure(MSmartError msmarterror) {
		LogUtils.e("MSmartUserDeviceManagerImpl", (new StringBuilder("bind device failed :")).append("Code  =").append(msmarterror.getErrorCode()).append("   msg = ").append(msmarterror.getErrorMsg()).toString());
		task.bindError = msmarterror;
	}
}
