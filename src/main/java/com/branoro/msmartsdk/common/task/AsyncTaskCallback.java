/*
 * P appears in no method; it only ties the callback's type to the task's.
 */
package com.branoro.msmartsdk.common.task;

import android.os.Bundle;

import com.branoro.msmartsdk.common.utils.LogUtils;

/**
 * Outcome of a CallableTask&lt;P, R&gt;: onComplete or onError on the main thread, or onTaskCancelled
 * on the thread that cancels the session (then neither of the others comes).
 */
public abstract class AsyncTaskCallback<P, R> {

	protected abstract void onComplete(R data);

	/**
	 * By default this only logs; onComplete is the only outcome that subclasses must implement.
	 */
	protected void onError(int errorCode, String errorMsg, Bundle extraData) {
		LogUtils.e("AsyncTaskCallback", "task failed : code = " + errorCode + " | msg = " + errorMsg);
	}

	protected void onTaskCancelled() {
	}
}
