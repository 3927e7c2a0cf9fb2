/*
 * Callback contract for humidifier capability queries; an implementation receives either the
 * capability set or an SDK error code and message.
 */
package com.example.mideaoem.api.response.humidification;

import com.example.mideaoem.bean.BaseMessage;
import com.example.mideaoem.model.HumiFunctions;

/**
 * Humidifier capabilities: base null and result "" on a fresh query, code 0 and "success" from the cache.
 */
public interface HumiB5ResponseHandler {
	void getHumiFuncs(BaseMessage base, HumiFunctions funcs, String result);

	void mSmartError(int code, String msg);
}
