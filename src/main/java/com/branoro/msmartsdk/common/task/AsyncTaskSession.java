package com.branoro.msmartsdk.common.task;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Handle of a submitted task; cancelTask() stops it and tells its task and callback.
 */
public class AsyncTaskSession {
	private final CallableTask<?, ?> task;
	private final AsyncTaskCallback<?, ?> callback;
	private final AtomicBoolean cancelled = new AtomicBoolean(false);
	volatile Future<?> future;

	AsyncTaskSession(CallableTask<?, ?> task, AsyncTaskCallback<?, ?> callback) {
		this.task = task;
		this.callback = callback;
	}

	/** Only the first call acts: the task's onCancel, an interrupt of its thread, the callback's onTaskCancelled. */
	public void cancelTask() {
		if (!cancelled.compareAndSet(false, true)) {
			return;
		}
		task.onCancel();
		if (future != null) {
			future.cancel(true);
		}
		callback.onTaskCancelled();
	}

	boolean isCancelled() {
		return cancelled.get();
	}
}
