/*
 * Stores the device details that come back from the info request sent after a successful bind.
 * onSuccess tags the device with the id held on the task and saves it. It then creates or rebinds
 * the current user's link to that serial number, records the WAN online flag and passes the device
 * on. onFailure only logs and stores the error on the task, and the task's doInBackground returns
 * that field to onPostExecute.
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

final class MSmartUserDeviceManagerImpl$24$4 extends BaseJsonHttpResponseHandler<ApplianceInfoGetResult> {
	MSmartUserDeviceManagerImpl$24$4(MSmartUserDeviceManagerImpl$24 task, Type type) {
		super(type);
		this.task = task;
	}

	@Override
	public final void onSuccess(String response, BaseResult<ApplianceInfoGetResult> result) {
		ApplianceInfoGetResult info = result.getResult();
		DataDevice dataDevice = info.getDevice();
		// The device id is not read from this reply; it is the value left in task.deviceId, which
		// is still null if nothing assigned it.
		dataDevice.setDeviceId(task.deviceId);
		MSmartUserDeviceManagerImpl.getDeviceDao().insertDeviceBySingle(dataDevice.getDeviceEntity());
		// The lookup takes the serial number from the response, while a newly created row takes it
		// from dataDevice; both come from the same result object.
		DataUserDevice userDevice = MSmartUserDeviceManagerImpl.getUserDeviceDao().queryUserDeviceByUserIdAndSN(MSmartUserDeviceManagerImpl.getUserId(), result.getResult().getSn());
		// With no row for this user and serial, a new one names the current user as both owner and
		// binder; an existing row only has its bind user replaced before it is updated in place.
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

		// The online flag decides both the stored WAN state and which of handleOnlineDevice or
		// updateDeviceState gets the device.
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
		// A stored error makes doInBackground return it, so onPostExecute calls the listener's
		// failure path instead of onComplete.
		task.error = error;
	}

	final MSmartUserDeviceManagerImpl$24 task;
}
