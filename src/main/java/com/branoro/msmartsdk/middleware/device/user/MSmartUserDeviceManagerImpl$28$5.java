/*
 * Gson TypeToken for BaseResult<ApplianceInfoGetResult>, matching the reply type that the $28$6
 * handler is declared to parse.
 */
package com.branoro.msmartsdk.middleware.device.user;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.ApplianceInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;

final class MSmartUserDeviceManagerImpl$28$5 extends TypeToken<BaseResult<ApplianceInfoGetResult>> {
	MSmartUserDeviceManagerImpl$28$5(MSmartUserDeviceManagerImpl$28 task) {
		super();
		this.task = task;
	}

	final MSmartUserDeviceManagerImpl$28 task;
}
