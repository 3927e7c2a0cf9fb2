package com.branoro.msmartsdk.middleware.device.user;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

/**
 * Response handler for a device-delete request made by the $36 task. A failure is logged and
 * stored in that task's error field. On success, the task's device is marked with state false
 * through updateDeviceState.
 */
final class MSmartUserDeviceManagerImpl$36$2 extends BaseJsonHttpResponseHandler<Void> {
	final MSmartUserDeviceManagerImpl$36 task;

	MSmartUserDeviceManagerImpl$36$2(final MSmartUserDeviceManagerImpl$36 task, final Type type) {
		super(type);
		this.task = task;
	}

	@Override
	public final void onFailure(final MSmartError result) {
		LogUtils.e("MSmartUserDeviceManagerImpl", "request delete device failed ：code = " + result.getErrorCode() + "  msg = " + result.getErrorMsg());
		this.task.error = result;
	}

	@Override
	public final void onSuccess(final String response, final BaseResult result) {
		LogUtils.i("MSmartUserDeviceManagerImpl", "delete active device success");
		MSmartUserDeviceManagerImpl.updateDeviceState(this.task.device, false);
	}
}
