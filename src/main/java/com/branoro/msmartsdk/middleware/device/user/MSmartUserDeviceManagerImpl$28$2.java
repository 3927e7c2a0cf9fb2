/*
 * Handles a user-info reply for task $28. onSuccess stores the result id on task.shareMessage as a
 * string, which $28$6 parses back with Long.valueOf, and keeps the returned user on task.user.
 * onFailure logs the code and message and stores the error on the task.
 */
package com.branoro.msmartsdk.middleware.device.user;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.UserInfoGetResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

final class MSmartUserDeviceManagerImpl$28$2 extends BaseJsonHttpResponseHandler<UserInfoGetResult> {
	MSmartUserDeviceManagerImpl$28$2(MSmartUserDeviceManagerImpl$28 task, Type type) {
		super(type);
		this.task = task;
	}

	@Override
	public final void onSuccess(String response, BaseResult<UserInfoGetResult> result) {
		task.shareMessage = String.valueOf(result.getResult().getId());
		task.user = result.getResult().getUser();
	}

	@Override
	public final void onFailure(MSmartError error) {
		LogUtils.e("MSmartUserDeviceManagerImpl", "search user by account failed : code = " + error.getErrorCode() + " | msg= " + error.getErrorMsg());
		task.error = error;
	}

	final MSmartUserDeviceManagerImpl$28 task;
}
