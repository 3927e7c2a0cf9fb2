/*
 * Listeners are registered with a callback and a filter, and either repeat by period or end by
 * timeout. They are removed by the same callback object. findDeviceImmediately takes no interval
 * at all.
 */
package com.branoro.msmartsdk.common.configure;

import android.os.Bundle;

import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;

/**
 * LAN discovery.
 */
public interface IBroadcastManager {
	void registerListenerByPeriod(int frequency, RequestCallback<Bundle> callback, BroadcastFilter filter);

	void registerListenerByTimeout(int timeout, RequestCallback<Bundle> callback, BroadcastFilter filter);

	void unregisterListener(RequestCallback<Bundle> callback);

	void findDeviceImmediately(RequestCallback<Bundle> callback, BroadcastFilter filter);

	void startScan();

	void stopScan();
}
