/*
 * Gson TypeToken for BaseResult<UserInfoGetResult>, the reply type that the $28$2 handler is
 * declared to receive.
 */
package com.branoro.msmartsdk.middleware.device.user;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.UserInfoGetResult;

final class MSmartUserDeviceManagerImpl$28$1 extends TypeToken<BaseResult<UserInfoGetResult>> {
	MSmartUserDeviceManagerImpl$28$1(MSmartUserDeviceManagerImpl$28 task) {
		super();
		this.task = task;
	}

	final MSmartUserDeviceManagerImpl$28 task;
}
