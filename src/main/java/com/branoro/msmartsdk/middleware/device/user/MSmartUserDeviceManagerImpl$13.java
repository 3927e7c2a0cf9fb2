/*
 * Background task that changes the name and info of one of the current user's devices, found by
 * its device id, on the server and then reports the outcome to an MSmartListener. doInBackground
 * searches the user device list, posts the modify request with a $13$2 handler, and returns the
 * error that handler stored, or null. onPostExecute then calls onComplete when the result is null,
 * or passes the error to Util.callOnFailure. targetDevice and modifyError are shared with the
 * handler: the handler reads the first and writes the second.
 */
package com.branoro.msmartsdk.middleware.device.user;

import android.os.AsyncTask;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartListener;

import java.util.Iterator;

final class MSmartUserDeviceManagerImpl$13 extends AsyncTask {

	final MSmartUserDeviceManagerImpl userDeviceManager;
	final String deviceId;
	final String name;
	final String info;
	final MSmartListener listener;

	/**
	 * Written only by the $13$2 failure callback; it stays null on success, and that null is what
	 * doInBackground returns to signal success.
	 */
	MSmartError modifyError;

	DataDevice targetDevice;

	MSmartUserDeviceManagerImpl$13(MSmartUserDeviceManagerImpl mSmartUserDeviceManagerImpl, String s, String s1, String s2, MSmartListener msmartlistener) {
		super();
		userDeviceManager = mSmartUserDeviceManagerImpl;
		deviceId = s;
		name = s1;
		info = s2;
		listener = msmartlistener;
		modifyError = null;
		targetDevice = null;
	}

	@Override
	protected final Object doInBackground(Object params[]) {
		Iterator iterator = MSmartUserDeviceManagerImpl.getUserDeviceList().iterator();
		do {
			if (!iterator.hasNext())
				break;
			DataDevice datadevice = (DataDevice) iterator.next();
			// Device ids are compared ignoring case, and the loop stops at the first match.
			if (!datadevice.getDecDeviceId().equalsIgnoreCase(deviceId))
				continue;
			targetDevice = datadevice;
			break;
		} while (true);
		MSmartError msmarterror;
		if (targetDevice != null) {
			String s = Urls.command_appliance_info_modify;
			DeviceRequest devicerequest = new DeviceRequest();
			String s1 = deviceId;
			SyncClient.post(s, devicerequest.modifyApplianceInfo(s1, name, info), new MSmartUserDeviceManagerImpl$13$2(this, (new MSmartUserDeviceManagerImpl$13$1(this)).getType()));
			// Read right after post returns, so a failure is reported only if the handler has
			// already run by this point.
			msmarterror = modifyError;
		} else {
			// When no device has that id, error 4063 is returned and no request is sent.
			msmarterror = new MSmartError(4063);
		}
		return msmarterror;
	}

	@Override
	protected final void onPostExecute(Object obj) {
		MSmartError msmarterror = (MSmartError) obj;
		super.onPostExecute(msmarterror);
		if (msmarterror == null) {
			LogUtils.d("MSmartUserDeviceManagerImpl", (new StringBuilder("modify device success")).toString());
			listener.onComplete();
		} else {
			LogUtils.e("MSmartUserDeviceManagerImpl", (new StringBuilder("modify device failed: ")).append(msmarterror.toString()).toString());
			Util.callOnFailure(listener, msmarterror);
		}
	}
}
