/*
 * Subclasses implement call and build its return value with the two helpers below.
 */
package com.branoro.msmartsdk.common.task;

import android.os.Bundle;

import java.util.concurrent.Callable;

/**
 * Work that AsyncTaskHelper runs on a worker thread. P is the progress type, R the result type.
 */
public abstract class CallableTask<P, R> implements Callable<AsyncTaskResult<R>> {

	@Override
	public abstract AsyncTaskResult<R> call();

	/** Called when the session is cancelled (on the cancelling thread), while call() may still run. */
	protected void onCancel() {
	}

	protected AsyncTaskResult<R> getSuccessTaskResult(R data, Bundle extraData) {
		// errorCode stays 0, which AsyncTaskHelper reads as success; a null data is still a
		// success.
		AsyncTaskResult<R> result = new AsyncTaskResult<R>();
		result.data = data;
		result.extraData = extraData;
		return result;
	}

	protected AsyncTaskResult<R> getFailureTaskResult(int errorCode, String errorMsg, Bundle extraData) {
		AsyncTaskResult<R> result = new AsyncTaskResult<R>();
		// Passing 0 here makes AsyncTaskHelper treat the result as a success and call onComplete
		// with null data.
		result.errorCode = errorCode;
		result.errorMsg = errorMsg;
		result.extraData = extraData;
		return result;
	}
}
