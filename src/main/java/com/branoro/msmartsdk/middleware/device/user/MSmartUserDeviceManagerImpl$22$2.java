/*
 * Handles the reply to the first request in the bind flow of MSmartUserDeviceManagerImpl$22. On
 * success it saves the returned id in the task's boundApplianceId, which the follow-up info
 * request uses. On failure it logs the code and message and stores the error in bindError, and the
 * task then stops before the second request.
 */
package com.branoro.msmartsdk.middleware.device.user;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.BindDeviceResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

final class MSmartUserDeviceManagerImpl$22$2 extends BaseJsonHttpResponseHandler<BindDeviceResult> {

	final MSmartUserDeviceManagerImpl$22 task;

	MSmartUserDeviceManagerImpl$22$2(MSmartUserDeviceManagerImpl$22 mSmartUserDeviceManagerImpl$22, Type type) {
		super(type);
		task = mSmartUserDeviceManagerImpl$22;
	}

	@Override
	public final void onSuccess(String s, BaseResult<BindDeviceResult> baseresult) {
		// getResult() is used without a check, so a success reply must carry a result body for the
		// id to be read.
		task.boundApplianceId = baseresult.getResult().getId();
	}

	@Override
	public final void onFailure(MSmartError msmarterror) {
		LogUtils.e("MSmartUserDeviceManagerImpl", (new StringBuilder("bind device failed :")).append("Code  =").append(msmarterror.getErrorCode()).append("   msg = ").append(msmarterror.getErrorMsg()).toString());
		task.bindError = msmarterror;
	}
}
