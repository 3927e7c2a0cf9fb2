/*
 * Three report hooks, each taking a string-keyed response map: a send that succeeded, a send that
 * failed, and a status code with its details.
 */
package com.branoro.msmartsdk.common.interfaces;

import java.util.Map;

/** SDK-internal side of the transport manager: results and status the SDK reports to the app's listeners. */
public interface ITransport {
	void notifySendDataSuccess(Map<String, Object> response);

	void notifySendDataFail(Map<String, Object> response);

	void notifyStatus(int statusCode, Map<String, Object> response);
}
