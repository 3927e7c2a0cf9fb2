/*
 * Gives the JSON response handler of MSmartUserDeviceManagerImpl$14 the runtime type BaseResult,
 * read through TypeToken's getType, so that the modify-by-sn reply can be parsed.
 */
package com.branoro.msmartsdk.middleware.device.user;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;

final class MSmartUserDeviceManagerImpl$14$1 extends TypeToken<BaseResult> {

	final MSmartUserDeviceManagerImpl$14 task;

	MSmartUserDeviceManagerImpl$14$1(MSmartUserDeviceManagerImpl$14 mSmartUserDeviceManagerImpl$14) {
		super();
		task = mSmartUserDeviceManagerImpl$14;
	}
}
