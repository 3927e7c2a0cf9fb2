/*
 * Callback for a decoded status reply: the bean on success, or the error message together with a
 * bean on failure.
 */
package com.example.mideaoem.interfaces;

import com.example.mideaoem.bean.BaseMessage;
import com.example.mideaoem.bean.DeviceBean;

public interface CommandC0Response {
	void notifyData(DeviceBean bean);

	void notifyErrorData(BaseMessage msg, DeviceBean bean);

	/**
	 * The default does nothing, so implementers can ignore SDK errors.
	 */
	default void mSmartError(int code, String msg) {
	}
}
