/*
 * Handles the server reply to the modify-device request sent by MSmartUserDeviceManagerImpl$13. On
 * success it sets the new name on the task's target device and writes that device back through the
 * device DAO. On failure it logs the error code and message and stores the error in the task's
 * modifyError, which doInBackground reads once the post has returned.
 */
package com.branoro.msmartsdk.middleware.device.user;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

final class MSmartUserDeviceManagerImpl$13$2 extends BaseJsonHttpResponseHandler<Void> {

	final MSmartUserDeviceManagerImpl$13 task;

	MSmartUserDeviceManagerImpl$13$2(MSmartUserDeviceManagerImpl$13 mSmartUserDeviceManagerImpl$13, Type type) {
		super(type);
		task = mSmartUserDeviceManagerImpl$13;
	}

	@Override
	public final void onSuccess(String s, BaseResult<Void> baseresult) {
		LogUtils.d("MSmartUserDeviceManagerImpl", "request modify device success!");
		// targetDevice is never null here, because the task posts only after finding a match; only
		// the name is applied locally, and info is not stored.
		task.targetDevice.setName(task.name);
		MSmartUserDeviceManagerImpl.getDeviceDao().updateDeviceBySingle(task.targetDevice.getDeviceEntity());
	}

	@Override
	public final void onFailure(MSmartError msmarterror) {
		LogUtils.e("MSmartUserDeviceManagerImpl", (new StringBuilder("request modify device failed \uFF1A")).append("code = ").append(msmarterror.getErrorCode()).append("| msg = ").append(msmarterror.getErrorMsg()).toString());
		task.modifyError = msmarterror;
	}
}
