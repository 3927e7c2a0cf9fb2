/*
 * Gson TypeToken holding BaseResult<ApplianceInfoGetResult>; $25 passes its getType() to $25$4, so
 * the info reply is parsed into that generic shape.
 */
package com.branoro.msmartsdk.middleware.device.user;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.ApplianceInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;

final class MSmartUserDeviceManagerImpl$25$3 extends TypeToken<BaseResult<ApplianceInfoGetResult>> {
	MSmartUserDeviceManagerImpl$25$3(MSmartUserDeviceManagerImpl$25 task) {
		super();
		this.task = task;
	}

	final MSmartUserDeviceManagerImpl$25 task;
}
