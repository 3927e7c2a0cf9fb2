/*
 * Supplies the Gson type for an untyped BaseResult, so the cancel-share response handler knows how
 * to parse the reply.
 */
package com.branoro.msmartsdk.middleware.device.user;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;

final class MSmartUserDeviceManagerImpl$29$1 extends TypeToken<BaseResult> {
	final MSmartUserDeviceManagerImpl$29 task;

	MSmartUserDeviceManagerImpl$29$1(final MSmartUserDeviceManagerImpl$29 task) {
		super();
		this.task = task;
	}
}
