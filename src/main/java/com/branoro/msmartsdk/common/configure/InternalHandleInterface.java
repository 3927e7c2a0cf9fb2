/*
 * Success and failure each carry a Bundle; start, finish and cancel carry nothing.
 */
package com.branoro.msmartsdk.common.configure;

import android.os.Bundle;

/**
 * Receives the stages of an InternalRequest.
 */
public interface InternalHandleInterface {
	void sendStartMessage();

	void sendSuccessMessage(Bundle data);

	void sendFailureMessage(Bundle error);

	void sendFinishMessage();

	void sendCancelMessage();
}
