/*
 * Gives the JSON response handler of the device-modify task MSmartUserDeviceManagerImpl$13 the
 * runtime type BaseResult, read through TypeToken's getType, so that the reply body can be parsed.
 */
package com.branoro.msmartsdk.middleware.device.user;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;

final class MSmartUserDeviceManagerImpl$13$1 extends TypeToken<BaseResult> {

	final MSmartUserDeviceManagerImpl$13 task;

	MSmartUserDeviceManagerImpl$13$1(MSmartUserDeviceManagerImpl$13 mSmartUserDeviceManagerImpl$13) {
		super();
		task = mSmartUserDeviceManagerImpl$13;
	}
}
