/*
 * Background task that fetches the current user's devices from the server and hands them to a list
 * listener. Its response handler appends converted device maps to deviceList and sets error on a
 * failure it cannot recover from. onPostExecute then reports either the list or the error.
 */
package com.branoro.msmartsdk.middleware.device.user;

import android.os.AsyncTask;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.openapi.MSmartListListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class MSmartUserDeviceManagerImpl$3 extends AsyncTask<Void, Void, MSmartError> {
	final MSmartUserDeviceManagerImpl outer;
	/**
	 * Set by the handler; stays null on success and on the handler's local-list fallback.
	 */
	MSmartError                    error = null;
	/**
	 * Filled by the handler; on success the listener receives this same list.
	 */
	List<Map<String, Object>>      deviceList;
	final MSmartListListener listener;

	MSmartUserDeviceManagerImpl$3(final MSmartUserDeviceManagerImpl outer, final MSmartListListener listener) {
		super();
		this.outer = outer;
		this.error = null;
		this.deviceList = new ArrayList<Map<String, Object>>();
		this.listener = listener;
	}

	@Override
	protected final MSmartError doInBackground(final Void... params) {
		SyncClient.post(Urls.command_appliance_user_list_get, this.outer.deviceRequest.getDeviceListByCurrentUser(), new MSmartUserDeviceManagerImpl$3$2(this, new MSmartUserDeviceManagerImpl$3$1(this).getType()));
		return this.error;
	}

	@Override
	protected final void onPostExecute(final MSmartError result) {
		super.onPostExecute(result);
		if (result == null) {
			this.listener.onComplete(this.deviceList);
		}
		else {
			this.listener.onError(result.getErrorCode(), result.getErrorMsg());
		}
	}
}
