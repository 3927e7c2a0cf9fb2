package com.branoro.msmartsdk.middleware.device.user;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;

/**
 * Supplies the Gson type for an untyped BaseResult, so the $36 device-delete response handler can
 * parse the reply.
 */
final class MSmartUserDeviceManagerImpl$36$1 extends TypeToken<BaseResult> {
	final MSmartUserDeviceManagerImpl$36 task;

	MSmartUserDeviceManagerImpl$36$1(final MSmartUserDeviceManagerImpl$36 task) {
		super();
		this.task = task;
	}
}
