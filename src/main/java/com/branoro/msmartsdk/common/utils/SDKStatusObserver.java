/*
 * Wraps one status listener so SDKStatusSubject can deliver status codes to it and find it again
 * when it is removed.
 */
package com.branoro.msmartsdk.common.utils;

import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;

import java.util.Map;

/** One registered status listener of SDKStatusSubject. */
public class SDKStatusObserver {
	private final MSmartStatusNotifyListener listener;

	public SDKStatusObserver(MSmartStatusNotifyListener listener) {
		this.listener = listener;
	}

	/**
	 * Package-private; SDKStatusSubject compares the returned listener by identity.
	 */
	MSmartStatusNotifyListener getListener() {
		return listener;
	}

	void update(int statusCode, Map<String, Object> data) {
		listener.onNotify(statusCode, data);
	}
}
