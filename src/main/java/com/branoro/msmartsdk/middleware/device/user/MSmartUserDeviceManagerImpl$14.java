/*
 * Background task that changes a device's name and info, found by its serial number instead of its
 * id. doInBackground matches the sn against the user device list, logs the match, and posts the
 * same modify request that the by-id task uses, with a $14$2 handler that writes modifyError and
 * updates targetDevice locally. The task returns the stored error, or null on success.
 * onPostExecute turns that result into listener.onComplete or Util.callOnFailure.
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

final class MSmartUserDeviceManagerImpl$14 extends AsyncTask {

	final MSmartUserDeviceManagerImpl userDeviceManager;
	final String sn;
	final String name;
	final String info;
	final MSmartListener listener;

	MSmartError modifyError;

	/**
	 * Set by the sn search and read later by the $14$2 handler, which renames it and saves it
	 * after a successful reply.
	 */
	DataDevice targetDevice;

	MSmartUserDeviceManagerImpl$14(MSmartUserDeviceManagerImpl mSmartUserDeviceManagerImpl, String s, String s1, String s2, MSmartListener msmartlistener) {
		super();
		userDeviceManager = mSmartUserDeviceManagerImpl;
		sn = s;
		name = s1;
		info = s2;
		listener = msmartlistener;
		modifyError = null;
		targetDevice = null;
	}

	@Override
	protected final Object doInBackground(Object params[]) {
		LogUtils.i("MSmartUserDeviceManagerImpl", (new StringBuilder("modifyDeviceInfoBySn, the sn = ")).append(sn).toString());
		for (Iterator iterator = MSmartUserDeviceManagerImpl.getUserDeviceList().iterator(); iterator.hasNext();) {
			DataDevice datadevice = (DataDevice) iterator.next();
			// The sn comparison ignores case, and the first device that matches is taken.
			if (!datadevice.getSN().equalsIgnoreCase(sn))
				continue;
			LogUtils.i("MSmartUserDeviceManagerImpl", (new StringBuilder("modifyDeviceInfoBySn, the device = ")).append(datadevice.toString()).toString());
			targetDevice = datadevice;
			break;
		}

		MSmartError msmarterror;
		if (targetDevice != null) {
			LogUtils.i("MSmartUserDeviceManagerImpl", (new StringBuilder("modifyDeviceInfoBySn, the deviceID = ")).append(targetDevice.getDecDeviceId()).toString());
			String s = Urls.command_appliance_info_modify;
			DeviceRequest devicerequest = new DeviceRequest();
			// The request is keyed by the found device's decoded id, not by the sn, so the server
			// receives the same call as a modify by id.
			String s1 = targetDevice.getDecDeviceId();
			SyncClient.post(s, devicerequest.modifyApplianceInfo(s1, name, info), new MSmartUserDeviceManagerImpl$14$2(this, (new MSmartUserDeviceManagerImpl$14$1(this)).getType()));
			// This relies on the handler having filled modifyError during post; if nothing is
			// stored, the task reports success.
			msmarterror = modifyError;
		} else {
			// An unknown sn gives error 4063 and sends nothing to the server.
			msmarterror = new MSmartError(4063);
		}
		return msmarterror;
	}

	@Override
	protected final void onPostExecute(Object obj) {
		MSmartError msmarterror = (MSmartError) obj;
		super.onPostExecute(msmarterror);
		if (msmarterror == null) {
			LogUtils.d("MSmartUserDeviceManagerImpl", (new StringBuilder("modify device by sn success")).toString());
			listener.onComplete();
		} else {
			LogUtils.e("MSmartUserDeviceManagerImpl", (new StringBuilder("modify device by sn failed: ")).append(msmarterror.toString()).toString());
			Util.callOnFailure(listener, msmarterror);
		}
	}
}
