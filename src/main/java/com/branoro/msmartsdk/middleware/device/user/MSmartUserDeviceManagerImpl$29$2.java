/*
 * Response handler for the cancel-share request that clears the shared user's local records once
 * the server agrees. A failure is logged and stored in the task's error field. On success, the
 * device is found by id and then again by its SN, and the local user-device link and user record
 * are removed.
 */
package com.branoro.msmartsdk.middleware.device.user;

import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

final class MSmartUserDeviceManagerImpl$29$2 extends BaseJsonHttpResponseHandler<Void> {
	final MSmartUserDeviceManagerImpl$29 task;

	MSmartUserDeviceManagerImpl$29$2(final MSmartUserDeviceManagerImpl$29 task, final Type type) {
		super(type);
		this.task = task;
	}

	@Override
	public final void onFailure(final MSmartError error) {
		LogUtils.e("MSmartUserDeviceManagerImpl", "cancel share device failed, errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
		this.task.error = error;
	}

	@Override
	public final void onSuccess(final String response, final BaseResult result) {
		// Despite the variable name, this is a local lookup by the task's device id; no match
		// yields error 4063.
		final DataDevice deviceInServer = MSmartUserDeviceManagerImpl.getDeviceDb().queryDeviceByDeviceIdBySingle(this.task.deviceId);
		if (deviceInServer == null) {
			this.task.error = new MSmartError(4063);
		}
		else {
			// Second lookup by the SN from the first record; a missing row also yields 4063.
			final DataDevice deviceInLocal = MSmartUserDeviceManagerImpl.getDeviceDb().queryDeviceBySnBySingle(deviceInServer.getSN());
			if (deviceInLocal == null) {
				this.task.error = new MSmartError(4063);
			}
			else {
				// The bound user id is compared as text. For example, bindUserId 42 and
				// task.userId "42" take the full removeUserDevice path for the current user;
				// otherwise only that user's link to the SN is deleted.
				if (deviceInLocal.getBindUserId() != null && this.task.userId.equals(String.valueOf(deviceInLocal.getBindUserId()))) {
					MSmartUserDeviceManagerImpl.removeUserDevice(MSmartUserDeviceManagerImpl.getUserId(), deviceInServer.getSN());
				}
				else {
					// Long.valueOf throws NumberFormatException unless userId is a decimal long.
					MSmartUserDeviceManagerImpl.getUserDeviceDb().deleteUserDeviceByUserIdAndSn(Long.valueOf(this.task.userId), deviceInServer.getSN());
				}
				DBManager.getInstance().getUserDB().deleteUser(Long.valueOf(this.task.userId));
				LogUtils.d("MSmartUserDeviceManagerImpl", "remove user device success");
			}
		}
	}
}
