package com.branoro.msmartsdk.common.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs CallableTasks on worker threads (one serial thread in single-thread mode) and hands each
 * result to its callback on the main thread, unless the session was cancelled first; a task that
 * throws gives onError.
 */
public class AsyncTaskHelper {
	private final ExecutorService executor;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public AsyncTaskHelper(boolean singleThread) {
		executor = singleThread ? Executors.newSingleThreadExecutor() : Executors.newCachedThreadPool();
	}

	public <P, R> AsyncTaskSession submitTask(final CallableTask<P, R> task, final AsyncTaskCallback<P, R> callback) {
		final AsyncTaskSession session = new AsyncTaskSession(task, callback);
		session.future = executor.submit(new Runnable() {
			@Override
			public void run() {
				AsyncTaskResult<R> called;
				try {
					called = task.call();
				} catch (RuntimeException e) {
					// a task that throws ends in onError, with the exception as its text
					called = new AsyncTaskResult<R>();
					called.errorCode = -1;
					called.errorMsg = String.valueOf(e);
				}
				final AsyncTaskResult<R> result = called;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!session.end()) {
							return;
						}
						if (result.errorCode == 0) {
							callback.onComplete(result.data);
						} else {
							callback.onError(result.errorCode, result.errorMsg, result.extraData);
						}
					}
				});
			}
		});
		return session;
	}
}
