/*
 * Outcome of the B5 ForHumi query, with the same success and error paths.
 */
package com.branoro.api.interfaces;

import com.example.mideaoem.bean.BaseMessage;
import com.example.mideaoem.bean.DeviceBean;

public interface CommandB5HumiResponse {
	void notifyData(DeviceBean bean);

	void notifyErrorData(BaseMessage msg, DeviceBean bean);
}
