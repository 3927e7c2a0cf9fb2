/*
 * Fans each send result out to every registered listener in registration order, on the caller's
 * thread.
 */
package com.branoro.msmartsdk.common.utils;

import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The send-result listeners of the transport manager; each result goes to all of them on the calling thread. */
public class DataSendSubject {
	/**
	 * Copy-on-write: every loop works on a snapshot, so removing an entry inside deleteObserver's
	 * loop cannot throw, and listeners added or removed during a notify apply only from the next
	 * notify.
	 */
	private final List<DataSendObserver> observers = new CopyOnWriteArrayList<DataSendObserver>();

	public void addObserver(DataSendObserver observer) {
		observers.add(observer);
	}

	/** Removes every observer that wraps this listener. */
	public void deleteObserver(MSmartTransportDataListener listener) {
		for (DataSendObserver observer : observers) {
			// Matches by reference, so a listener registered twice is removed both times.
			if (observer.getListener() == listener) {
				observers.remove(observer);
			}
		}
	}

	public void notifySuccessObservers(Map<String, Object> result) {
		// A listener that throws stops delivery to the listeners after it, and the exception
		// reaches the caller.
		for (DataSendObserver observer : observers) {
			observer.onSuccess(result);
		}
	}

	public void notifyFailObservers(Map<String, Object> result) {
		for (DataSendObserver observer : observers) {
			observer.onFailure(result);
		}
	}
}
