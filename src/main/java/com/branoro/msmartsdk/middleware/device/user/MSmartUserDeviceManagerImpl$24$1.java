/*
 * Gives the bind-reply handler of MSmartUserDeviceManagerImpl$24 the runtime type
 * BaseResult<BindDeviceResult>, read through TypeToken's getType, so that the JSON reply can be
 * turned into a typed result.
 */
package com.branoro.msmartsdk.middleware.device.user;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.BindDeviceResult;

final class MSmartUserDeviceManagerImpl$24$1 extends TypeToken<BaseResult<BindDeviceResult>> {

	final MSmartUserDeviceManagerImpl$24 task;

	MSmartUserDeviceManagerImpl$24$1(MSmartUserDeviceManagerImpl$24 mSmartUserDeviceManagerImpl$24) {
		super();
		task = mSmartUserDeviceManagerImpl$24;
	}
}
