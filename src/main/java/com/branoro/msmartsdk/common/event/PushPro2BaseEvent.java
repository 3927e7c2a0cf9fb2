/*
 * Wraps an already parsed base station push for EventBus subscribers; getDataPush returns the
 * object given at construction.
 */
package com.branoro.msmartsdk.common.event;

import com.branoro.msmartsdk.common.datas.DataPushPro2Base;

/**
 * Push 6005: data for a base station. Posted on EventBus.
 */
public class PushPro2BaseEvent {

    private final DataPushPro2Base dataPush;

    public PushPro2BaseEvent(DataPushPro2Base dataPush) {
        this.dataPush = dataPush;
    }

    public DataPushPro2Base getDataPush() {
        return dataPush;
    }
}
