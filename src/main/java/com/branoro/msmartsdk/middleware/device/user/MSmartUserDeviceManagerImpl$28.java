/*
 * Background task that answers a device-share invitation on behalf of an account. It first looks
 * up the user by account, then posts the accept or reject answer for the device, and, when
 * accepting, stores that user locally and fetches the device's info. The steps share the mutable
 * fields error, shareMessage and user, which the response handlers passed to each post are given
 * this task to work with. The outcome is reported once, on the main thread, through the listener.
 */
package com.branoro.msmartsdk.middleware.device.user;

import android.os.AsyncTask;

import com.branoro.msmartsdk.common.content.User;
import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.openapi.MSmartListener;

final class MSmartUserDeviceManagerImpl$28 extends AsyncTask<Void, Void, MSmartError> {
	final MSmartUserDeviceManagerImpl outer;
	final String          account;
	final String          deviceId;
	final boolean         accept;
	final MSmartListener  listener;
	/**
	 * Shared result slots for the handlers: a non-null error after any step becomes the task's
	 * result.
	 */
	MSmartError error       = null;
	String      shareMessage = null;
	User user = null;

	MSmartUserDeviceManagerImpl$28(final MSmartUserDeviceManagerImpl outer, final String account, final String deviceId, final boolean accept, final MSmartListener listener)
	{
		super();
		this.outer = outer;
		this.account = account;
		this.deviceId = deviceId;
		this.accept = accept;
		this.listener = listener;
	}

	@Override
	protected final MSmartError doInBackground(final Void... params) {
		// The early return below only takes effect if the handler has already run by the time post
		// returns, since error is read immediately afterwards.
		SyncClient.post(Urls.command_get_userinfo_by_account, this.outer.userRequest.searchUserByAccount(this.account), new MSmartUserDeviceManagerImpl$28$2(this, new MSmartUserDeviceManagerImpl$28$1(this).getType()));
		if (this.error != null) {
			return this.error;
		}
		// The answer request is built from shareMessage, a field filled in after the first step,
		// so the user lookup must come first.
		SyncClient.post(Urls.command_appliance_share_answer, this.outer.deviceRequest.responeseShareDevice(this.deviceId, this.shareMessage, this.accept), new MSmartUserDeviceManagerImpl$28$4(this, new MSmartUserDeviceManagerImpl$28$3(this).getType()), this.error);
		// The accept path is not gated on error from the answer request, so the returned error is
		// whatever the handlers last left in the field.
		if (this.accept) {
			DBManager.getInstance().getUserDB().insertUser(this.user);
			SyncClient.post(Urls.command_appliance_info_bind_get, this.outer.deviceRequest.appliancesInfoGet(this.deviceId), new MSmartUserDeviceManagerImpl$28$6(this, new MSmartUserDeviceManagerImpl$28$5(this).getType()), this.error);
		}
		return this.error;
	}

	@Override
	protected final void onPostExecute(final MSmartError result) {
		// A null result means every step ended without setting error.
		if (result == null) {
			this.listener.onComplete();
		}
		else {
			this.listener.onError(result.getErrorCode(), result.getErrorMsg());
		}
	}
}
