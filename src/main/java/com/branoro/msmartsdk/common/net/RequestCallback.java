/*
 * Generic over the result type; failures arrive as an MSmartError with a code, a readable text and
 * optionally the raw reply.
 */
package com.branoro.msmartsdk.common.net;

import com.branoro.msmartsdk.common.exception.MSmartError;

/** Result of an SDK-internal request: one of the two is called once. */
public interface RequestCallback<T> {
	void onComplete(T result);

	void onError(MSmartError error);
}
