/*
 * Callback contract for dehumidifier capability queries; an implementation receives either the
 * capability set or an SDK error code and message.
 */
package com.example.mideaoem.api.response.dehumidification;

import com.example.mideaoem.bean.BaseMessage;
import com.example.mideaoem.model.DeHumiFunctions;

/**
 * Dehumidifier capabilities: base null and result "" on a fresh query, code 0 and "success" from the cache.
 */
public interface DeHumiB5ResponseHandler {
	void getDeHumiFuncs(BaseMessage base, DeHumiFunctions funcs, String result);

	void mSmartError(int code, String msg);
}
