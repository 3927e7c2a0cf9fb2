/*
 * Gson TypeToken capturing the raw BaseResult type, so its getType() describes a reply with no
 * typed result.
 */
package com.branoro.msmartsdk.middleware.device.user;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;

final class MSmartUserDeviceManagerImpl$28$3 extends TypeToken<BaseResult> {
	MSmartUserDeviceManagerImpl$28$3(MSmartUserDeviceManagerImpl$28 task) {
		super();
		this.task = task;
	}

	final MSmartUserDeviceManagerImpl$28 task;
}
