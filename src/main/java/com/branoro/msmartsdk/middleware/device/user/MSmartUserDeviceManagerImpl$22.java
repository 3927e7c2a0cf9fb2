/*
 * Background task that binds one of the user's devices, chosen by its decoded id, to the user in
 * two synchronous HTTP steps. First it posts a bind request whose $22$2 handler records the
 * returned appliance id. Then, if the bind did not fail, it posts an info request for that id
 * whose $22$4 handler updates the local user-device and online state. Both handlers report
 * failures through the shared bindError field. onPostExecute calls listener.onComplete when no
 * error was returned, and Util.callOnFailure otherwise.
 */
package com.branoro.msmartsdk.middleware.device.user;

import android.os.AsyncTask;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartListener;

final class MSmartUserDeviceManagerImpl$22 extends AsyncTask {

	final MSmartUserDeviceManagerImpl userDeviceManager;
	final String deviceId;
	final MSmartListener listener;

	DataDevice targetDevice;
	MSmartError bindError;
	/**
	 * Filled by the bind handler and used as the id for the info request; it is null until the
	 * bind succeeds.
	 */
	String boundApplianceId;

	MSmartUserDeviceManagerImpl$22(MSmartUserDeviceManagerImpl mSmartUserDeviceManagerImpl, String s, MSmartListener msmartlistener) {
		super();
		userDeviceManager = mSmartUserDeviceManagerImpl;
		deviceId = s;
		listener = msmartlistener;
		targetDevice = null;
		bindError = null;
		boundApplianceId = null;
	}

	@Override
	protected final Object doInBackground(Object params[]) {
		DataDevice devices[] = MSmartUserDeviceManagerImpl.queryUserDevices().toArray(new DataDevice[0]);
		int i = devices.length;
		for (int j = 0; j < i; j++) {
			DataDevice datadevice = devices[j];
			// The id match is case-sensitive and the loop has no break, so if several devices
			// match, the last one is kept.
			if (datadevice.getDecDeviceId().equals(deviceId))
				targetDevice = datadevice;
		}

		MSmartError msmarterror;
		if (targetDevice == null) {
			// Error 4063 is returned when no device matches, and neither request is sent.
			msmarterror = new MSmartError(4063);
		} else {
			SyncClient.post(Urls.command_appliance_user_bind, userDeviceManager.deviceRequest.bindAppliance(targetDevice), new MSmartUserDeviceManagerImpl$22$2(this, (new MSmartUserDeviceManagerImpl$22$1(this)).getType()));
			// A bind failure is returned at once, so the info request is never sent.
			if (bindError != null) {
				msmarterror = bindError;
			} else {
				SyncClient.post(Urls.command_appliance_info_bind_get, userDeviceManager.deviceRequest.appliancesInfoGet(boundApplianceId), new MSmartUserDeviceManagerImpl$22$4(this, (new MSmartUserDeviceManagerImpl$22$3(this)).getType()), bindError);
				// bindError is read again because the info handler stores its own failure in the
				// same field; null means both steps succeeded.
				msmarterror = bindError;
			}
		}
		return msmarterror;
	}

	@Override
	protected final void onPostExecute(Object obj) {
		MSmartError msmarterror = (MSmartError) obj;
		super.onPostExecute(msmarterror);
		if (msmarterror != null) {
			LogUtils.e("MSmartUserDeviceManagerImpl", (new StringBuilder("bind device failed : ")).append(msmarterror.toString()).toString());
			Util.callOnFailure(listener, msmarterror);
		} else {
			listener.onComplete();
		}
	}
}
