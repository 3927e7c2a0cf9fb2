/*
 * Gives the appliance-info handler of MSmartUserDeviceManagerImpl$24 the runtime type
 * BaseResult<ApplianceInfoGetResult>, read through TypeToken's getType, so that the info reply can
 * be parsed.
 */
package com.branoro.msmartsdk.middleware.device.user;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.ApplianceInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;

final class MSmartUserDeviceManagerImpl$24$3 extends TypeToken<BaseResult<ApplianceInfoGetResult>> {

	final MSmartUserDeviceManagerImpl$24 task;

	MSmartUserDeviceManagerImpl$24$3(MSmartUserDeviceManagerImpl$24 mSmartUserDeviceManagerImpl$24) {
		super();
		task = mSmartUserDeviceManagerImpl$24;
	}
}
