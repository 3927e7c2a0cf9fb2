/*
 * The fields are package-private, so only code in this package, such as CallableTask's helpers,
 * fills them.
 */
package com.branoro.msmartsdk.common.task;

import android.os.Bundle;

/**
 * What a CallableTask returns: its data, or an error code (0 = success) with a text; extra data either way.
 * A new empty result is a success without data.
 */
public class AsyncTaskResult<R> {
	int errorCode;
	String errorMsg;
	R data;
	Bundle extraData;

	public AsyncTaskResult() {
	}
}
