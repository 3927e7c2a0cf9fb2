package com.branoro.msmartsdk.middleware.device.user;

import android.os.Bundle;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration callback for the $36 task. It reports each progress bundle as a status map under
 * code 6005 to the optional status listener. It also passes the configured device, converted to a
 * map, to the map listener once the bundle reports isFinished.
 */
final class MSmartUserDeviceManagerImpl$36$3 implements RequestCallback {
	final MSmartUserDeviceManagerImpl$36 task;

	MSmartUserDeviceManagerImpl$36$3(final MSmartUserDeviceManagerImpl$36 task) {
		this.task = task;
	}

	@Override
	public final void onComplete(final Object data) {
		final Bundle bundle = (Bundle) data;
		// Missing keys read as 0 or false, so a bundle without isFinished never completes the
		// task.
		final int totalStep = bundle.getInt("totalStep");
		final int currentStep = bundle.getInt("currentStep");
		final String currentStepDescription = bundle.getString("currentStepDescription");
		final boolean isFinished = bundle.getBoolean("isFinished");

		final Map<String, Object> statusMap = new HashMap<String, Object>();
		// For example, totalStep 4 and currentStep 4 with isFinished true send the map
		// {totalStep=4, currentStep=4, description=...} and then the device map.
		statusMap.put("totalStep", totalStep);
		statusMap.put("currentStep", currentStep);
		statusMap.put("description", currentStepDescription);
		if (this.task.statusListener != null) {
			this.task.statusListener.onNotify(6005, statusMap);
		}

		final DataDevice device = (DataDevice) bundle.getSerializable("device");
		LogUtils.i("isFinished " + isFinished);
		// A finished bundle must include "device", or the log line throws before the listener is
		// called.
		if (isFinished) {
			LogUtils.i("MSmartUserDeviceManagerImpl", "configure success : " + device.toString());
			this.task.mapListener.onComplete(Util.convertDataDeviceToMap(device, true));
		}
	}

	@Override
	public final void onError(final MSmartError error) {
		LogUtils.e("MSmartUserDeviceManagerImpl", "configure device failed :" + error.toString());
		// Configuration errors reach the map listener as a code and message; the status listener
		// is not told.
		this.task.mapListener.onError(error.getErrorCode(), error.getErrorMsg());
	}
}
