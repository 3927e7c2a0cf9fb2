/*
 * Handles a reply whose body is not read. onSuccess only writes a debug log. onFailure logs the
 * error code and message and stores the error on task $28, which is the only way this handler
 * passes a failure to the task.
 */
package com.branoro.msmartsdk.middleware.device.user;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

final class MSmartUserDeviceManagerImpl$28$4 extends BaseJsonHttpResponseHandler<Void> {
	MSmartUserDeviceManagerImpl$28$4(MSmartUserDeviceManagerImpl$28 task, Type type) {
		super(type);
		this.task = task;
	}

	@Override
	public final void onSuccess(String response, BaseResult result) {
		LogUtils.d("MSmartUserDeviceManagerImpl", "response owner share device success");
	}

	@Override
	public final void onFailure(MSmartError error) {
		LogUtils.e("MSmartUserDeviceManagerImpl", "responseShareDevice  failed : " + "errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
		task.error = error;
	}

	final MSmartUserDeviceManagerImpl$28 task;
}
