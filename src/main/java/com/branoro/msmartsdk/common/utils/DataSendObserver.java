/*
 * Wraps one transport listener so DataSendSubject can pass send results to it and find it again
 * when it is removed.
 */
package com.branoro.msmartsdk.common.utils;

import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;

import java.util.Map;

/** One registered send-result listener of DataSendSubject. */
public class DataSendObserver {
	private final MSmartTransportDataListener listener;

	public DataSendObserver(MSmartTransportDataListener listener) {
		this.listener = listener;
	}

	/**
	 * Package-private; DataSendSubject compares the returned listener by identity, not equals.
	 */
	MSmartTransportDataListener getListener() {
		return listener;
	}

	void onSuccess(Map<String, Object> result) {
		listener.onSuccess(result);
	}

	void onFailure(Map<String, Object> result) {
		listener.onFailure(result);
	}
}
