/*
 * doInBackground finds the first user device whose SSID matches, ignoring case, then removes it by
 * user id and SN and clears its cache. For an activated device, it also posts a delete request
 * with the decimal device id. onPostExecute always starts addNewUserDeviceManager's configuration
 * with the router credentials, whatever error was produced. $36$1 supplies the response type and
 * $36$2 handles the reply.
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

/**
 * As $35 with the router's BSSID: removes the device with the given SSID, deletes it on the server
 * if activated, then starts configuring the network again.
 */
final class MSmartUserDeviceManagerImpl$36 extends AsyncTask<Void, Void, MSmartError> {
	final MSmartUserDeviceManagerImpl outer;
	final String                    deviceSsid;
	final String                    routerSsid;
	final String                    routerPassword;
	final String                    routerBssid;
	final MSmartStatusNotifyListener    statusListener;
	final MSmartMapListener mapListener;
	MSmartError error  = null;
	DataDevice  device = null;

	MSmartUserDeviceManagerImpl$36(final MSmartUserDeviceManagerImpl outer, final String deviceSsid, final String routerSsid, final String routerPassword, final String routerBssid, final MSmartStatusNotifyListener statusListener, final MSmartMapListener listener) {
		super();
		this.outer = outer;
		this.deviceSsid = deviceSsid;
		this.routerSsid = routerSsid;
		this.routerPassword = routerPassword;
		this.routerBssid = routerBssid;
		this.statusListener = statusListener;
		this.mapListener = listener;
	}

	@Override
	protected final MSmartError doInBackground(final Void... params) {
		for (final DataDevice device : MSmartUserDeviceManagerImpl.queryUserDevices()) {
			if (device.getSSID().equalsIgnoreCase(this.deviceSsid)) {
				this.device = device;
				break;
			}
		}
		// 4063 means no stored user device has this SSID.
		if (this.device == null) {
			return new MSmartError(4063);
		}
		// The local record and cache are dropped before the server call, so they are gone even if
		// the delete fails.
		MSmartUserDeviceManagerImpl.removeUserDevice(MSmartUserDeviceManagerImpl.getUserId(), this.device.getSN());
		MSmartUserDeviceManagerImpl.clearDeviceCache(this.device);
		// A device that was never activated has no server record to delete.
		if (!this.device.isActivated()) {
			return null;
		}
		// Error 1002 is returned when the activated device has no decimal device id to send.
		if (TextUtils.isEmpty(this.device.getDecDeviceId())) {
			LogUtils.e("MSmartUserDeviceManagerImpl", "deviceId is null");
			return new MSmartError(1002);
		}
		SyncClient.post(Urls.command_appliance_delete, this.outer.deviceRequest.deleteAppliance(this.device.getDecDeviceId()), new MSmartUserDeviceManagerImpl$36$2(this, new MSmartUserDeviceManagerImpl$36$1(this).getType()));
		return this.error;
	}

	/**
	 * The result is not inspected: configuration starts after a success and after error 4063 or
	 * 1002 alike.
	 */
	@Override
	protected final void onPostExecute(final MSmartError result) {
		super.onPostExecute(result);
		// The router's capabilities are read when it is joined; the BSSID goes in the extra slot.
		this.outer.addNewUserDeviceManager.startConfigure(this.deviceSsid, this.routerSsid, this.routerPassword, "", this.routerBssid, new MSmartUserDeviceManagerImpl$36$3(this));
	}
}
