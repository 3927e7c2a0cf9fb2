/*
 * cancel always returns true, whatever state the request is in. shouldBeGarbageCollected becomes
 * true once the request reports itself done.
 */
package com.branoro.msmartsdk.common.configure;

/**
 * The caller's hold on a submitted InternalRequest.
 */
public class InternalHandle {
	private final InternalRequest request;

	public InternalHandle(InternalRequest request) {
		this.request = request;
	}

	public boolean cancel() {
		request.cancel();
		return true;
	}

	public boolean shouldBeGarbageCollected() {
		return request.isDone();
	}
}
