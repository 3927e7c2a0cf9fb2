/*
 * Binds a device to the current user on a background thread, then fetches and stores its details.
 * doInBackground builds a DataDevice from the serial, name and hex type and posts the bind
 * request. If no error was recorded, it posts the info request for the stored deviceId. The
 * response handlers talk to the task only through its error and deviceId fields. onPostExecute
 * turns the returned error into a failure callback, or calls onComplete when it is null.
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

final class MSmartUserDeviceManagerImpl$24 extends AsyncTask {
	MSmartUserDeviceManagerImpl$24(MSmartUserDeviceManagerImpl manager, String sn, String name, String typeHex, MSmartListener listener) {
		super();
		this.manager = manager;
		this.sn = sn;
		this.name = name;
		this.typeHex = typeHex;
		this.listener = listener;
		error = null;
		deviceId = null;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		DataDevice dataDevice = new DataDevice();
		dataDevice.setSN(sn);
		dataDevice.setName(name);
		dataDevice.setType(Util.hexStringToByte(typeHex));
		// error is checked right after this call, so the check only sees a bind failure if post
		// has run the handler's callback before it returns.
		SyncClient.post(Urls.command_appliance_user_bind, manager.deviceRequest.bindAppliance(dataDevice), new MSmartUserDeviceManagerImpl$24$2(this, new MSmartUserDeviceManagerImpl$24$1(this).getType()));
		if (error != null) {
			return error;
		} else {
			// deviceId is whatever the bind reply's handler left in the field; the value returned
			// afterwards stays null unless the info handler's onFailure stored an error.
			SyncClient.post(Urls.command_appliance_info_bind_get, manager.deviceRequest.appliancesInfoGet(deviceId), new MSmartUserDeviceManagerImpl$24$4(this, new MSmartUserDeviceManagerImpl$24$3(this).getType()), error);
			return error;
		}
	}

	@Override
	protected final void onPostExecute(Object obj) {
		// Null means neither request recorded an error.
		MSmartError result = (MSmartError) obj;
		super.onPostExecute(result);
		if (result != null) {
			LogUtils.e("MSmartUserDeviceManagerImpl", "bind device failed : " + result.toString());
			Util.callOnFailure(listener, result);
		} else {
			listener.onComplete();
		}
	}

	final MSmartUserDeviceManagerImpl manager;
	final String name;
	final MSmartListener listener;
	MSmartError error;
	final String sn;
	final String typeHex;
	String deviceId;
}
