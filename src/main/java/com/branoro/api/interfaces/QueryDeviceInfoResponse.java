/*
 * Both paths hand over the status and the capability bean side by side. Success adds an int code;
 * failure adds a message instead.
 */
package com.branoro.api.interfaces;

import com.example.mideaoem.bean.BaseMessage;
import com.example.mideaoem.bean.DeviceBean;
import com.example.mideaoem.data.DeviceStatus;

/**
 * BusinessApi.queryDeviceInfo: the AC status with its capabilities.
 */
public interface QueryDeviceInfoResponse {
	void notifyData(int code, DeviceStatus status, DeviceBean funcs);

	void notifyErrorData(BaseMessage msg, DeviceStatus status, DeviceBean funcs);
}
