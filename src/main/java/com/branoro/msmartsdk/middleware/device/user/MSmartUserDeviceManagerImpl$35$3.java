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
 * Progress and outcome callback for device configuration. It turns each progress bundle into a
 * status map for the optional status listener, and it delivers the configured device to the map
 * listener once the bundle reports isFinished.
 */
final class MSmartUserDeviceManagerImpl$35$3 implements RequestCallback {
	final MSmartUserDeviceManagerImpl$35 task;

	MSmartUserDeviceManagerImpl$35$3(final MSmartUserDeviceManagerImpl$35 task) {
		this.task = task;
	}

	@Override
	public final void onComplete(final Object data) {
		final Bundle bundle = (Bundle) data;
		// Bundle.getInt returns 0 and getBoolean returns false for missing keys, so an incomplete
		// bundle reads as step 0 and not finished.
		final int totalStep = bundle.getInt("totalStep");
		final int currentStep = bundle.getInt("currentStep");
		final String currentStepDescription = bundle.getString("currentStepDescription");
		final boolean isFinished = bundle.getBoolean("isFinished");

		final Map<String, Object> statusMap = new HashMap<String, Object>();
		// For example, totalStep 5 and currentStep 2 give the map {totalStep=5, currentStep=2,
		// description=...} and no completion call. Note that the key changes to "description"
		// here.
		statusMap.put("totalStep", totalStep);
		statusMap.put("currentStep", currentStep);
		statusMap.put("description", currentStepDescription);
		if (this.task.statusListener != null) {
			this.task.statusListener.onNotify(6005, statusMap);
		}

		final DataDevice device = (DataDevice) bundle.getSerializable("device");
		LogUtils.i("isFinished " + isFinished);
		// Completion fires only on a finished bundle, which must carry a "device" entry, or
		// toString throws.
		if (isFinished) {
			LogUtils.i("MSmartUserDeviceManagerImpl", "configure success : " + device.toString());
			this.task.mapListener.onComplete(Util.convertDataDeviceToMap(device, true));
		}
	}

	@Override
	public final void onError(final MSmartError error) {
		LogUtils.e("MSmartUserDeviceManagerImpl", "configure device failed :" + error.toString());
		this.task.mapListener.onError(error.getErrorCode(), error.getErrorMsg());
	}
}
