/*
 * Reports through a RequestCallback<Void>, whose onComplete can only receive null, or through
 * onError with an MSmartError.
 */
package com.branoro.msmartsdk.common.interfaces;

import com.branoro.msmartsdk.common.net.RequestCallback;

/** A part that can be brought back to its idle state; the callback tells when it is. */
public interface IReset {
	void reset(RequestCallback<Void> callback);
}
