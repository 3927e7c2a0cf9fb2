/*
 * Persists the result of the info request that $25 sends once the bind succeeded. onSuccess gives
 * the returned device the deviceId stored on the task and inserts it. Next it either creates the
 * current user's link to the serial or re-points an existing link's bind user at that user.
 * Finally it stores the WAN online flag and hands the device on. onFailure logs the error and
 * leaves it on the task for doInBackground to return.
 */
package com.branoro.msmartsdk.middleware.device.user;

import com.branoro.msmartsdk.common.content.UserDevice;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataUserDevice;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.ApplianceInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

final class MSmartUserDeviceManagerImpl$25$4 extends BaseJsonHttpResponseHandler<ApplianceInfoGetResult> {
	MSmartUserDeviceManagerImpl$25$4(MSmartUserDeviceManagerImpl$25 task, Type type) {
		super(type);
		this.task = task;
	}

	@Override
	public final void onSuccess(String response, BaseResult<ApplianceInfoGetResult> result) {
		ApplianceInfoGetResult info = result.getResult();
		DataDevice dataDevice = info.getDevice();
		// The reply's device gets its id from the task field that the bind handler $25$2 filled,
		// so this handler depends on that reply being processed first.
		dataDevice.setDeviceId(task.deviceId);
		MSmartUserDeviceManagerImpl.getDeviceDao().insertDeviceBySingle(dataDevice.getDeviceEntity());
		// The serial for the lookup comes from the response, and a newly built row copies it from
		// dataDevice; both come from the same result.
		DataUserDevice userDevice = MSmartUserDeviceManagerImpl.getUserDeviceDao().queryUserDeviceByUserIdAndSN(MSmartUserDeviceManagerImpl.getUserId(), result.getResult().getSn());
		// A missing row is created with the current user as both user and bind user; a found row
		// keeps its owner, only its bind user is reset to the current user before the update.
		if (userDevice == null) {
			UserDevice userDevice2 = new UserDevice();
			userDevice2.setUser_id(MSmartUserDeviceManagerImpl.getUserId());
			userDevice2.setBind_user_id(MSmartUserDeviceManagerImpl.getUserId());
			userDevice2.setDevice_sn(dataDevice.getSN());
			MSmartUserDeviceManagerImpl.getUserDeviceDao().insertUserDevice(userDevice2);
		} else {
			userDevice.setBindUserId(MSmartUserDeviceManagerImpl.getUserId());
			MSmartUserDeviceManagerImpl.getUserDeviceDao().updateUserDevice(userDevice.getUserDeviceEntity());
		}

		// The online flag picks the stored WAN state and whether handleOnlineDevice or updateDeviceState
		// receives the device.
		if (result.getResult().isOnline()) {
			LogUtils.i("MSmartUserDeviceManagerImpl", "get device wanOnline = " + result.getResult().isOnline());
			MSmartUserDeviceManagerImpl.getDeviceDao().updateWanOnlineStatusBySingle(dataDevice.getSN(), true);
			MSmartUserDeviceManagerImpl.handleOnlineDevice(dataDevice);
		} else {
			LogUtils.i("MSmartUserDeviceManagerImpl", "get device wanOnline = " + result.getResult().isOnline());
			MSmartUserDeviceManagerImpl.getDeviceDao().updateWanOnlineStatusBySingle(dataDevice.getSN(), false);
			MSmartUserDeviceManagerImpl.updateDeviceState(dataDevice, true);
		}

	}

	@Override
	public final void onFailure(MSmartError error) {
		LogUtils.e("MSmartUserDeviceManagerImpl", "bind device failed :Code  =" + error.getErrorCode() + "   msg = " + error.getErrorMsg());
		// The stored error is what $25 returns from doInBackground, which turns the final callback
		// into a failure.
		task.error = error;
	}

	final MSmartUserDeviceManagerImpl$25 task;
}
