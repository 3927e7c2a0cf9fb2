/*
 * Handles the reply to a bind request sent by MSmartUserDeviceManagerImpl$24. On success it
 * overwrites the task's deviceId with the id the server returned. On failure it logs the error
 * code and message and stores the error in the task's error field, where the task can check it
 * after the post.
 */
package com.branoro.msmartsdk.middleware.device.user;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.BindDeviceResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

final class MSmartUserDeviceManagerImpl$24$2 extends BaseJsonHttpResponseHandler<BindDeviceResult> {

	final MSmartUserDeviceManagerImpl$24 task;

	MSmartUserDeviceManagerImpl$24$2(MSmartUserDeviceManagerImpl$24 mSmartUserDeviceManagerImpl$24, Type type) {
		super(type);
		task = mSmartUserDeviceManagerImpl$24;
	}

	@Override
	public final void onSuccess(String s, BaseResult<BindDeviceResult> baseresult) {
		// getResult() is used without a null check, so a success reply must include a result for
		// this assignment to work.
		task.deviceId = baseresult.getResult().getId();
	}

	@Override
	public final void onFailure(MSmartError msmarterror) {
		LogUtils.e("MSmartUserDeviceManagerImpl", (new StringBuilder("bind device failed :")).append("Code  =").append(msmarterror.getErrorCode()).append("   msg = ").append(msmarterror.getErrorMsg()).toString());
		task.error = msmarterror;
	}
}
