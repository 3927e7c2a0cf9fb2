package com.branoro.msmartsdk.middleware.device.user;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;

/**
 * Supplies the Gson type for an untyped BaseResult, so the device-delete response handler can
 * parse the reply.
 */
final class MSmartUserDeviceManagerImpl$35$1 extends TypeToken<BaseResult> {
	final MSmartUserDeviceManagerImpl$35 task;

	MSmartUserDeviceManagerImpl$35$1(final MSmartUserDeviceManagerImpl$35 task) {
		super();
		this.task = task;
	}
}
