/*
 * Supplies the Gson type BaseResult<ApplianceUserListGetResult>, so the user-device-list response
 * handler can parse the server's device list.
 */
package com.branoro.msmartsdk.middleware.device.user;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.ApplianceUserListGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;

final class MSmartUserDeviceManagerImpl$3$1 extends TypeToken<BaseResult<ApplianceUserListGetResult>> {
	final MSmartUserDeviceManagerImpl$3 task;

	MSmartUserDeviceManagerImpl$3$1(final MSmartUserDeviceManagerImpl$3 task) {
		super();
		this.task = task;
	}
}
