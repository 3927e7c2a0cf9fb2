/*
 * Wraps the parsed sign-in-elsewhere push for EventBus subscribers; getDataPush returns the object
 * given at construction, unchanged.
 */
package com.branoro.msmartsdk.common.event;

import com.branoro.msmartsdk.common.datas.DataPushUserLogin;

/**
 * Push 6000: the user signed in elsewhere. Posted on EventBus.
 */
public class PushUserLoginEvent {

    private final DataPushUserLogin dataPush;

    public PushUserLoginEvent(DataPushUserLogin dataPush) {
        this.dataPush = dataPush;
    }

    public DataPushUserLogin getDataPush() {
        return dataPush;
    }
}
