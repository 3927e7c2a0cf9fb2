/*
 * Background task that clears an existing device from the user before configuring it again on a
 * network. It finds the user's device by SSID, removes its local user link and cache, and, if the
 * device is activated, asks the server to delete it; the delete handler records any failure in
 * error. Whatever that step returns, onPostExecute starts configuration with the given SSID,
 * password and security type. The $35$3 callback then reports progress and the final device to the
 * listeners.
 */
package com.branoro.msmartsdk.middleware.device.user;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;

import java.util.Iterator;
import java.util.List;

final class MSmartUserDeviceManagerImpl$35 extends AsyncTask<Void, Void, MSmartError> {
	final MSmartUserDeviceManagerImpl outer;
	final String                    ssid;
	final String                    password;
	final String                    securityType;
	final MSmartStatusNotifyListener    statusListener;
	final MSmartMapListener mapListener;
	/**
	 * Written by the delete handler; the value doInBackground returns for activated devices.
	 */
	MSmartError error  = null;
	DataDevice  device = null;

	MSmartUserDeviceManagerImpl$35(final MSmartUserDeviceManagerImpl outer, final String ssid, final String password, final String securityType, final MSmartStatusNotifyListener statusListener, final MSmartMapListener listener) {
		super();
		this.outer = outer;
		this.ssid = ssid;
		this.password = password;
		this.securityType = securityType;
		this.statusListener = statusListener;
		this.mapListener = listener;
	}

	@Override
	protected final MSmartError doInBackground(final Void... params) {
		final List<DataDevice> allDevices = MSmartUserDeviceManagerImpl.queryUserDevices();
		final Iterator<DataDevice> iterator = allDevices.iterator();
		while (iterator.hasNext()) {
			final DataDevice device = iterator.next();
			// SSIDs are compared ignoring case and the first match wins; a device with a null SSID
			// would throw here.
			if (device.getSSID().equalsIgnoreCase(this.ssid)) {
				this.device = device;
				break;
			}
		}
		if (this.device != null) {
			// Local removal happens before the server delete, so it stays done even if that
			// request later fails.
			MSmartUserDeviceManagerImpl.removeUserDevice(MSmartUserDeviceManagerImpl.getUserId(), this.device.getSN());
			MSmartUserDeviceManagerImpl.clearDeviceCache(this.device);
			if (this.device.isActivated()) {
				// An activated device without an id cannot be deleted on the server, so the task
				// stops with error 1002.
				if (TextUtils.isEmpty(this.device.getDecDeviceId())) {
					LogUtils.e("MSmartUserDeviceManagerImpl", "deviceId is null");
					return new MSmartError(1002);
				}
				SyncClient.post(Urls.command_appliance_delete, this.outer.deviceRequest.deleteAppliance(this.device.getDecDeviceId()), new MSmartUserDeviceManagerImpl$35$2(this, new MSmartUserDeviceManagerImpl$35$1(this).getType()));
				return this.error;
			}
			// An unactivated device needs no server call, so removing it locally is enough.
			return null;
		}
		else {
			// No device with this SSID: error 4063 without any network request.
			return new MSmartError(4063);
		}
	}

	@Override
	protected final void onPostExecute(final MSmartError result) {
		super.onPostExecute(result);
		// The result is not inspected here: configuration starts in every case, with empty strings
		// for the two remaining string arguments.
		this.outer.addNewUserDeviceManager.startConfigure(this.ssid, this.password, this.securityType, "", "", new MSmartUserDeviceManagerImpl$35$3(this));
	}
}
