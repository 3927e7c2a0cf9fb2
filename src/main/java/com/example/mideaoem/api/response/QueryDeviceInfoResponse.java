/*
 * Callback of the device-info query: one call delivers the envelope, the device status and the
 * capability set together.
 */
package com.example.mideaoem.api.response;

import com.example.mideaoem.api.funcs.AirConditionerFuncs;
import com.example.mideaoem.bean.BaseMessage;
import com.example.mideaoem.data.DeviceStatus;

/**
 * XPGApplianceApi.QueryDeviceInfo: the AC status with its capabilities.
 */
public interface QueryDeviceInfoResponse {
	void notifyData(BaseMessage base, DeviceStatus status, AirConditionerFuncs funcs);
}
