/*
 * Each instance owns one executor; on a single-thread helper, submitted tasks run one after
 * another in submission order.
 */
package com.branoro.msmartsdk.common.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs CallableTasks on worker threads (one serial thread in single-thread mode) and hands each
 * result to its callback on the main thread, unless the session was cancelled first.
 */
public class AsyncTaskHelper {
	private final ExecutorService executor;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public AsyncTaskHelper(boolean singleThread) {
		executor = singleThread ? Executors.newSingleThreadExecutor() : Executors.newCachedThreadPool();
	}

	public <P, R> AsyncTaskSession submitTask(final CallableTask<P, R> task, final AsyncTaskCallback<P, R> callback) {
		final AsyncTaskSession session = new AsyncTaskSession(task, callback);
		// future is set only once submit returns, and cancelTask checks it for null.
		session.future = executor.submit(new Runnable() {
			@Override
			public void run() {
				// call still runs after a cancel unless the interrupt stops it, and its result is
				// then dropped. A RuntimeException from call stays inside the Future, so no
				// callback is posted.
				final AsyncTaskResult<R> result = task.call();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// end and cancelTask share one flag, so exactly one of onComplete, onError
						// or onTaskCancelled is ever delivered.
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
