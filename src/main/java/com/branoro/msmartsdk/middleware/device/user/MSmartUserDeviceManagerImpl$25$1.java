/*
 * Gson TypeToken that captures the full generic type BaseResult<BindDeviceResult>; $25 passes its
 * getType() to the $25$2 handler, so the bind reply is parsed into that shape.
 */
package com.branoro.msmartsdk.middleware.device.user;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.BindDeviceResult;

final class MSmartUserDeviceManagerImpl$25$1 extends TypeToken<BaseResult<BindDeviceResult>> {
	MSmartUserDeviceManagerImpl$25$1(MSmartUserDeviceManagerImpl$25 task) {
		super();
		this.task = task;
	}

	final MSmartUserDeviceManagerImpl$25 task;
}
