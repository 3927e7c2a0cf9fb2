/*
 * Implemented by the observers that BroadcastObserverManager keeps. getCallBack's raw
 * RequestCallback type lets each observer fix its own result type.
 */
package com.branoro.msmartsdk.common.configure;

import com.branoro.msmartsdk.common.net.RequestCallback;

/**
 * An observer of discovery. update gets a DataDevice for each new device, a List of DataDevice at
 * the end of a round for period observers, and null at the end of a round for single observers.
 */
public interface IObserve {
	RequestCallback getCallBack();

	void update(BroadcastObserverManager observable, Object data);
}
