/*
 * Background task that cancels a device share for a given user id. It picks the device from the
 * current user's device list by id, then posts a cancel-share request whose handler writes any
 * failure into this task's error field. If no listed device matches, it fails with error 4063 and
 * sends no request. The result is delivered on the main thread to the listener as completion or
 * failure.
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

import java.util.Iterator;
import java.util.List;

final class MSmartUserDeviceManagerImpl$29 extends AsyncTask<Void, Void, MSmartError> {
	final MSmartUserDeviceManagerImpl outer;
	final String          deviceId;
	final String          userId;
	final MSmartListener  listener;
	/**
	 * Matched device, or null when the id is not in the user's list.
	 */
	DataDevice device = null;
	MSmartError error  = null;

	MSmartUserDeviceManagerImpl$29(final MSmartUserDeviceManagerImpl outer, final String deviceId, final String userId, final MSmartListener listener) {
		super();
		this.outer = outer;
		this.deviceId = deviceId;
		this.userId = userId;
		this.listener = listener;
	}

	@Override
	protected final MSmartError doInBackground(final Void... params) {
		final List<DataDevice> allDevices = MSmartUserDeviceManagerImpl.queryUserDevices();
		final Iterator<DataDevice> iterator = allDevices.iterator();

		while (iterator.hasNext()) {
			final DataDevice device = iterator.next();
			// The comparison ignores case and the first match wins; each listed device must have a
			// non-null id, or this call throws.
			if (device.getDecDeviceId().equalsIgnoreCase(this.deviceId)) {
				this.device = device;
				break;
			}
		}
		if (this.device != null) {
			SyncClient.post(Urls.command_appliance_user_share_cancel, this.outer.deviceRequest.cancelShareDevice(this.userId, this.deviceId), new MSmartUserDeviceManagerImpl$29$2(this, new MSmartUserDeviceManagerImpl$29$1(this).getType()));
			// Returns whatever error the handler stored, which stays null on success.
			return this.error;
		}
		return new MSmartError(4063);
	}

	@Override
	protected final void onPostExecute(final MSmartError result) {
		super.onPostExecute(result);
		if (result == null) {
			LogUtils.d("MSmartUserDeviceManagerImpl", "cancel share device success");
			this.listener.onComplete();
		}
		else {
			LogUtils.e("MSmartUserDeviceManagerImpl", "cancel share device failed: " + result.toString());
			// Failures go through Util.callOnFailure rather than calling listener.onError
			// directly.
			Util.callOnFailure(this.listener, result);
		}
	}
}
