/*
 * Reports one discovery result and then retires. update wraps a single DataDevice into a list, or
 * makes an empty list for any other data, which marks the end of a round. filterResults then
 * either reports or keeps waiting, and the base update removes the observer once it has reported.
 */
package com.branoro.msmartsdk.common.configure;

import android.os.Bundle;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports once: the first discovered device that passes the filter, or an empty "result_list" when
 * a round ends without one. Then it removes itself.
 */
public class SingleBroadcastObserver extends BaseBroadcastObserver {
	/**
	 * Set once and never cleared; isValid reads it.
	 */
	private boolean reported;

	public SingleBroadcastObserver(RequestCallback<Bundle> callBack, BroadcastFilter filter) {
		super(callBack, filter, BroadcastObserverManager.ObserverType.SINGLE);
	}

	@Override
	public boolean isValid() {
		return !reported;
	}

	@Override
	public void filterResults(List<DataDevice> devices) {
		List<DataDevice> found = mFilter.filterResults(devices);
		// An empty list stands for the end of a round.
		if (found.isEmpty() && !devices.isEmpty()) return;
		reported = true;
		Bundle bundle = new Bundle();
		// The result is copied into an ArrayList so the Bundle gets a Serializable list, whatever
		// list type the filter returns.
		bundle.putSerializable("result_list", new ArrayList<DataDevice>(found));
		Util.callOnSuccess(getCallBack(), bundle);
	}

	@Override
	public void update(BroadcastObserverManager observable, Object data) {
		// Stops a second report if the manager notifies again before the observer is removed.
		if (!isValid()) return;
		List<DataDevice> devices = new ArrayList<DataDevice>();
		if (data instanceof DataDevice) devices.add((DataDevice) data);
		filterResults(devices);
		super.update(observable, data);
	}
}
