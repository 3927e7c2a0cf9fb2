/*
 * Gives the appliance-info handler of MSmartUserDeviceManagerImpl$22 the runtime type
 * BaseResult<ApplianceInfoGetResult>, read through TypeToken's getType, so that the info reply can
 * be parsed.
 */
package com.branoro.msmartsdk.middleware.device.user;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.ApplianceInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;

final class MSmartUserDeviceManagerImpl$22$3 extends TypeToken<BaseResult<ApplianceInfoGetResult>> {

	final MSmartUserDeviceManagerImpl$22 task;

	MSmartUserDeviceManagerImpl$22$3(MSmartUserDeviceManagerImpl$22 mSmartUserDeviceManagerImpl$22) {
		super();
		task = mSmartUserDeviceManagerImpl$22;
	}
}
