/*
 * Reports broadcast device lists to a callback a fixed number of times. Each list-typed update
 * from BroadcastObserverManager lowers the remaining count, filters the list when a filter is set,
 * and passes it with the count in a Bundle while the count is still at least 0. After that,
 * isValid turns false.
 */
package com.branoro.msmartsdk.common.configure;

import android.os.Bundle;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时获取监控所有广播数据的观察者类
 */
public class PeriodBroadcastObserver extends BaseBroadcastObserver {

    public static final String KEY_REMAIN_TIMES = "remainTimes";
    /**
     * Counts down once per filterResults call. For example, a start of 2 reports with remainTimes
     * 1, then 0, and the third update drops it to -1 and reports nothing.
     */
    private int remainingTimes;

    public PeriodBroadcastObserver(int remainingTimes, RequestCallback callback, BroadcastFilter filter) {
        super(callback, filter, BroadcastObserverManager.ObserverType.PERIOD);
        this.remainingTimes = remainingTimes;
    }

    @Override
    public boolean isValid() {
        return remainingTimes >= 0;
    }

    @Override
    public void filterResults(List<DataDevice> devices) {
        this.remainingTimes -= 1;

        for (DataDevice device : devices) {
            LogUtils.i("PeriodBroadcastObserver", "PeriodBroadcastObserver filterResults,device = " + device.toString());
        }
        if (isValid()) { // only report while remaining times >= 0
            Bundle bundle = new Bundle();
            // The list must be an ArrayList to be stored as Serializable; any other List type
            // throws ClassCastException here, which update catches.
            ArrayList<DataDevice> validDevices = mFilter == null ? (ArrayList<DataDevice>) devices : (ArrayList<DataDevice>)mFilter.filterResults(devices);

            bundle.putSerializable("result_list", validDevices);
            bundle.putInt(KEY_REMAIN_TIMES, remainingTimes);
            Util.callOnSuccess(getCallBack(), bundle);
        }
    }

    @Override
    public void update(BroadcastObserverManager observable, Object data) {
        super.update(observable, data);
        // Non-list data is ignored. A failed cast of the list or of its elements is logged instead
        // of propagated.
        if (data instanceof List<?>) {
            try {
                List<DataDevice> devices = (ArrayList<DataDevice>) data;
                for (DataDevice deviceListBean : devices) {
                    LogUtils.i("PeriodBroadcastObserver", "update---->device =" + deviceListBean.toString());
                }
                filterResults(devices);
            } catch (ClassCastException e) {
                LogUtils.e("PeriodBroadcastObserver", e.getMessage() + "\nthis= " + toString());
            }
        }
    }
}
