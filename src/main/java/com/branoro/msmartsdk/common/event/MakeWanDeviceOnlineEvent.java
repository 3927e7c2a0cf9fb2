/*
 * Carries the device now reachable through the server to EventBus subscribers; the reference is
 * fixed at construction.
 */
package com.branoro.msmartsdk.common.event;

import com.branoro.msmartsdk.common.datas.DataDevice;

/**
 * A device is online through the server. Posted on EventBus.
 */
public class MakeWanDeviceOnlineEvent {

    private final DataDevice device;

    public MakeWanDeviceOnlineEvent(DataDevice device) {
        this.device = device;
    }

    public DataDevice getDevice() {
        return device;
    }
}
