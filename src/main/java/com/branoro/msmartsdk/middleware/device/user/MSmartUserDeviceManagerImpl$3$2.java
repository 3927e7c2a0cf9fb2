/*
 * Response handler for the current user's device list that fills the task's deviceList and keeps
 * local device ids in step with the server. On failure it either falls back to the locally stored
 * devices or stores the error in the task. On success it converts each server device to a map and
 * posts an UpdateLocalDeviceIDEvent for every local device whose id differs from the server's for
 * the same SN.
 */
package com.branoro.msmartsdk.middleware.device.user;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.event.UpdateLocalDeviceIDEvent;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import de.greenrobot.event.EventBus;
import com.branoro.msmartsdk.common.net.http.models.ApplianceUserListGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class MSmartUserDeviceManagerImpl$3$2 extends BaseJsonHttpResponseHandler<ApplianceUserListGetResult> {
	final MSmartUserDeviceManagerImpl$3 task;

	MSmartUserDeviceManagerImpl$3$2(final MSmartUserDeviceManagerImpl$3 task, final Type type) {
		super(type);
		this.task = task;
	}

	@Override
	public final void onFailure(final MSmartError result) {
		LogUtils.e("MSmartUserDeviceManagerImpl", "get all device list from server failed:code = " + result.getErrorCode() + ",errorMsg=" + result.getErrorMsg());
		// Error code 1005 is treated as a soft failure: error stays null, so the task still
		// completes, but with the local list converted by convertDataFamilyDeviceToMap.
		if (result.getErrorCode() == 1005) {
			final List<DataDevice> deviceList = MSmartUserDeviceManagerImpl.getLocalDeviceList();
			for (final DataDevice deviceInfo : deviceList) {
				this.task.deviceList.add(Util.convertDataFamilyDeviceToMap(deviceInfo, true));
			}
		}
		else {
			this.task.error = result;
		}
	}

	@Override
	public final void onSuccess(final String response, final BaseResult<ApplianceUserListGetResult> result) {
		final Map<String, String> deviceIdMap = new HashMap<String, String>();
		// Local devices keyed by SN; if two local rows share an SN, the later one wins.
		final Map<String, DataDevice> localDeviceMap = new HashMap<String, DataDevice>();
		final List<DataDevice> localDeviceList = MSmartUserDeviceManagerImpl.getLocalDeviceList();
		final Iterator<DataDevice> iterator = localDeviceList.iterator();
		while (iterator.hasNext()) {
			final DataDevice deviceInfo = iterator.next();
			localDeviceMap.put(deviceInfo.getSN(), deviceInfo);
			deviceIdMap.put(deviceInfo.getSN(), deviceInfo.getDecDeviceId());
		}

		// Every server device is added to the result, whether or not it exists locally.
		final List<DataDevice> devices = result.getResult().getDataDeviceList();
		final Iterator<DataDevice> iterator2 = devices.iterator();
		while (iterator2.hasNext()) {
			final DataDevice device = iterator2.next();
			this.task.deviceList.add(Util.convertDataUserDeviceToMap(device, true));
			LogUtils.d("MSmartUserDeviceManagerImpl", "getAllDeviceList ip:" + device.getIP() + " id:" + device.getDecDeviceId() + " sn:" + device.getSN());
			deviceIdMap.put(device.getSN(), device.getDecDeviceId());
			// An event is posted only when the SN exists locally with a different id. For example,
			// local SN "A" with id "100" and server SN "A" with id "200" posts an event carrying
			// the server device. An SN that is only on the server posts nothing.
			if (localDeviceMap.containsKey(device.getSN()) && !localDeviceMap.get(device.getSN()).getDecDeviceId().equals(device.getDecDeviceId())) {
				final UpdateLocalDeviceIDEvent event = new UpdateLocalDeviceIDEvent(device);
				EventBus.getDefault().post(event);
			}
		}
	}
}
