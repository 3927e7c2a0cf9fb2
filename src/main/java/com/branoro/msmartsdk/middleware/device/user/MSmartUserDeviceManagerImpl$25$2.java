/*
 * Handles the bind reply for task $25. On success it writes the server's device id to
 * task.deviceId, which $25 then sends in its info request. On failure it logs the code and message
 * and stores the error, which makes $25 skip the info request and return that error.
 */
package com.branoro.msmartsdk.middleware.device.user;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.BindDeviceResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

final class MSmartUserDeviceManagerImpl$25$2 extends BaseJsonHttpResponseHandler<BindDeviceResult> {
	MSmartUserDeviceManagerImpl$25$2(MSmartUserDeviceManagerImpl$25 task, Type type) {
		super(type);
		this.task = task;
	}

	@Override
	public final void onSuccess(String response, BaseResult<BindDeviceResult> result) {
		task.deviceId = result.getResult().getId();
	}

	@Override
	public final void onFailure(MSmartError error) {
		LogUtils.e("MSmartUserDeviceManagerImpl", "bind device failed :Code  =" + error.getErrorCode() + "   msg = " + error.getErrorMsg());
		task.error = error;
	}

	final MSmartUserDeviceManagerImpl$25 task;
}
