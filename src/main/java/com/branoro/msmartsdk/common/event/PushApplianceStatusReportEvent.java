/*
 * Wraps an already parsed appliance status report push so EventBus subscribers receive it;
 * getDataPush returns the same object that was passed to the constructor.
 */
package com.branoro.msmartsdk.common.event;

import com.branoro.msmartsdk.common.datas.DataPushApplianceStatusReport;

/**
 * Push 6001: an appliance status report. Posted on EventBus.
 */
public class PushApplianceStatusReportEvent {

    private final DataPushApplianceStatusReport dataPush;

    public PushApplianceStatusReportEvent(DataPushApplianceStatusReport dataPush) {
        this.dataPush = dataPush;
    }

    public DataPushApplianceStatusReport getDataPush() {
        return dataPush;
    }
}
