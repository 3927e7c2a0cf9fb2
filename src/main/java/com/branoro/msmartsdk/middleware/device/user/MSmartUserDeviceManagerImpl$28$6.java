/*
 * Saves a device from an appliance-info reply for task $28. onSuccess gives the device the task's
 * deviceId and inserts it for the current user, together with the number parsed from
 * task.shareMessage. It then passes the device to saveStatusNotifyChangeDevice and to
 * handleOnlineDevice. onFailure logs the code and message and records the error on the task.
 */
package com.branoro.msmartsdk.middleware.device.user;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.ApplianceInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

final class MSmartUserDeviceManagerImpl$28$6 extends BaseJsonHttpResponseHandler<ApplianceInfoGetResult> {
	MSmartUserDeviceManagerImpl$28$6(MSmartUserDeviceManagerImpl$28 task, Type type) {
		super(type);
		this.task = task;
	}

	@Override
	public final void onSuccess(String response, BaseResult<ApplianceInfoGetResult> result) {
		ApplianceInfoGetResult info = result.getResult();
		DataDevice dataDevice = info.getDevice();
		dataDevice.setDeviceId(task.deviceId);
		// shareMessage is the string $28$2 built from the user-info result id; Long.valueOf throws
		// NumberFormatException if it is null or not a decimal number.
		MSmartUserDeviceManagerImpl.getUserDeviceDao().insertDevice(MSmartUserDeviceManagerImpl.getUserId(), dataDevice.getDeviceEntity(), Long.valueOf(task.shareMessage));
		MSmartUserDeviceManagerImpl.saveStatusNotifyChangeDevice(dataDevice);
		MSmartUserDeviceManagerImpl.handleOnlineDevice(dataDevice);
	}

	@Override
	public final void onFailure(MSmartError error) {
		LogUtils.e("MSmartUserDeviceManagerImpl", "responseShareDevice  failed : " + "errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
		task.error = error;
	}

	final MSmartUserDeviceManagerImpl$28 task;
}
