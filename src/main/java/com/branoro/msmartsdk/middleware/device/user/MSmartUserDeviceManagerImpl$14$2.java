/*
 * Handles the server reply to the modify-by-sn request sent by MSmartUserDeviceManagerImpl$14. On
 * success it sets the new name on the device the task found and saves that device through the
 * device DAO. On failure it logs the code and message and stores the error in the task's
 * modifyError for doInBackground to return.
 */
package com.branoro.msmartsdk.middleware.device.user;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

final class MSmartUserDeviceManagerImpl$14$2 extends BaseJsonHttpResponseHandler<Void> {

	final MSmartUserDeviceManagerImpl$14 task;

	MSmartUserDeviceManagerImpl$14$2(MSmartUserDeviceManagerImpl$14 mSmartUserDeviceManagerImpl$14, Type type) {
		super(type);
		task = mSmartUserDeviceManagerImpl$14;
	}

	@Override
	public final void onSuccess(String s, BaseResult<Void> baseresult) {
		LogUtils.d("MSmartUserDeviceManagerImpl", "request modify device by sn success!");
		// targetDevice was set before the request was posted, so it is not null here; the info
		// string is sent to the server but is not kept locally.
		task.targetDevice.setName(task.name);
		MSmartUserDeviceManagerImpl.getDeviceDao().updateDeviceBySingle(task.targetDevice.getDeviceEntity());
	}

	@Override
	public final void onFailure(MSmartError msmarterror) {
		LogUtils.e("MSmartUserDeviceManagerImpl", (new StringBuilder("request modify device by sn failed \uFF1A")).append("code = ").append(msmarterror.getErrorCode()).append("| msg = ").append(msmarterror.getErrorMsg()).toString());
		task.modifyError = msmarterror;
	}
}
