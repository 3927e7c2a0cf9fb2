/*
 * Gives the bind-reply handler of MSmartUserDeviceManagerImpl$22 the runtime type
 * BaseResult<BindDeviceResult>, read through TypeToken's getType, so that Gson can parse the bind
 * response body.
 */
package com.branoro.msmartsdk.middleware.device.user;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.BindDeviceResult;

final class MSmartUserDeviceManagerImpl$22$1 extends TypeToken<BaseResult<BindDeviceResult>> {

	final MSmartUserDeviceManagerImpl$22 task;

	MSmartUserDeviceManagerImpl$22$1(MSmartUserDeviceManagerImpl$22 mSmartUserDeviceManagerImpl$22) {
		super();
		task = mSmartUserDeviceManagerImpl$22;
	}
}
