/*
 * Binds a device with a subtype to the current user in the background, then loads and saves its
 * details. doInBackground fills a DataDevice with the serial, name, hex-decoded type and subType,
 * then posts the bind request. The info request for the stored deviceId follows only if no error
 * was recorded. The handlers $25$2 and $25$4 report back through the task's deviceId and error
 * fields. onPostExecute maps a null result to onComplete and anything else to the failure
 * callback.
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

final class MSmartUserDeviceManagerImpl$25 extends AsyncTask {
	MSmartUserDeviceManagerImpl$25(MSmartUserDeviceManagerImpl manager, String sn, String name, String typeHex, short subType,
			MSmartListener listener) {
		super();
		this.manager = manager;
		this.sn = sn;
		this.name = name;
		this.typeHex = typeHex;
		this.subType = subType;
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
		// subType is the only field that separates this request body from the plain bind.
		dataDevice.setSubType(subType);
		// error is read right after this post, so the branch below only reflects the bind outcome
		// when the handler has run before post returns.
		SyncClient.post(Urls.command_appliance_user_bind, manager.deviceRequest.bindAppliance(dataDevice),
				new MSmartUserDeviceManagerImpl$25$2(this, new MSmartUserDeviceManagerImpl$25$1(this).getType()));
		if (error != null) {
			return error;
		} else {
			// deviceId is the value $25$2 wrote on success; after this call the task returns
			// error, which stays null unless $25$4's onFailure set it.
			SyncClient.post(Urls.command_appliance_info_bind_get, manager.deviceRequest.appliancesInfoGet(deviceId),
					new MSmartUserDeviceManagerImpl$25$4(this, new MSmartUserDeviceManagerImpl$25$3(this).getType()),
					error);
			return error;
		}
	}

	@Override
	protected final void onPostExecute(Object obj) {
		// A null result means neither request stored an error.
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
	final short subType;
}
