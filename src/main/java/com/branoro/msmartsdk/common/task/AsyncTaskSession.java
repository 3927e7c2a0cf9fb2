/*
 * Only this package creates sessions, through the package-private constructor.
 */
package com.branoro.msmartsdk.common.task;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Handle of a submitted task; cancelTask() stops it and tells its task and callback, unless its result
 * was already delivered.
 */
public class AsyncTaskSession {
	private final CallableTask<?, ?> task;
	private final AsyncTaskCallback<?, ?> callback;
	/**
	 * One flag is shared by cancelTask and end; whichever sets it first wins and shuts out the
	 * other.
	 */
	private final AtomicBoolean ended = new AtomicBoolean(false);
	volatile Future<?> future;

	AsyncTaskSession(CallableTask<?, ?> task, AsyncTaskCallback<?, ?> callback) {
		this.task = task;
		this.callback = callback;
	}

	/** Only the first call acts: the task's onCancel, an interrupt of its thread, the callback's onTaskCancelled. */
	public void cancelTask() {
		if (!ended.compareAndSet(false, true)) {
			return;
		}
		// The task is told before its thread is interrupted, and the callback is told last.
		task.onCancel();
		if (future != null) {
			future.cancel(true);
		}
		callback.onTaskCancelled();
	}

	/** Marks the result as delivered; false when the session was cancelled first. */
	boolean end() {
		return ended.compareAndSet(false, true);
	}
}
