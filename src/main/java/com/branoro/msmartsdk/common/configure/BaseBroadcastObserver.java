/*
 * Base class of the discovery observers. It keeps the callback, filter and observer type, and
 * leaves validity and filtering to subclasses. A subclass's update does its own work first and
 * then calls this update. This update removes the observer from the manager once isValid turns
 * false, so an observer that has just finished is dropped in the same notification.
 */
package com.branoro.msmartsdk.common.configure;

import android.os.Bundle;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.List;

/**
 * A discovery observer with its callback and filter. update removes the observer once it is no
 * longer valid.
 */
public abstract class BaseBroadcastObserver implements IObserve {
	private final RequestCallback<Bundle> callBack;
	protected BroadcastFilter mFilter;
	private final BroadcastObserverManager.ObserverType type;

	@SuppressWarnings("unchecked")
	public BaseBroadcastObserver(RequestCallback callBack, BroadcastFilter filter, BroadcastObserverManager.ObserverType type) {
		this.callBack = callBack;
		this.mFilter = filter;
		this.type = type;
	}

	@Override
	public RequestCallback<Bundle> getCallBack() {
		return callBack;
	}

	public abstract boolean isValid();

	public abstract void filterResults(List<DataDevice> devices);

	@Override
	public void update(BroadcastObserverManager observable, Object data) {
		if (!isValid()) {
			LogUtils.d("BaseBroadcastObserver", "remove " + type + " observer : callback = " + callBack);
			observable.deleteObserver(this);
		}
	}
}
