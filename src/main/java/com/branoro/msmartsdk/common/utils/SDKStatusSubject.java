/*
 * Delivers each status code and data map to every registered listener in registration order, on
 * the caller's thread.
 */
package com.branoro.msmartsdk.common.utils;

import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The status listeners of the transport manager; each notice goes to all of them on the calling thread. */
public class SDKStatusSubject {
	/**
	 * Copy-on-write, so removing entries inside the delete loop cannot throw, and changes made
	 * during a notify apply from the next one.
	 */
	private final List<SDKStatusObserver> observers = new CopyOnWriteArrayList<SDKStatusObserver>();

	public void addObserver(SDKStatusObserver observer) {
		observers.add(observer);
	}

	/** Removes every observer that wraps this listener. */
	public void deleteObserver(MSmartStatusNotifyListener listener) {
		for (SDKStatusObserver observer : observers) {
			// Matches by reference, so every registration of the same listener is removed.
			if (observer.getListener() == listener) {
				observers.remove(observer);
			}
		}
	}

	public void deleteObservers() {
		observers.clear();
	}

	public void notifyObservers(int statusCode, Map<String, Object> data) {
		// A listener that throws stops delivery to the rest, and the exception reaches the caller.
		for (SDKStatusObserver observer : observers) {
			observer.update(statusCode, data);
		}
	}
}
