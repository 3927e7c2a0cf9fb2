/*
 * Carries the device just found on the LAN to EventBus subscribers; the reference is fixed at
 * construction.
 */
package com.branoro.msmartsdk.common.event;

import com.branoro.msmartsdk.common.datas.DataDevice;

/**
 * A device was found on the LAN. Posted on EventBus.
 */
public class MakeLanDeviceOnlineEvent {

    private final DataDevice device;

    public MakeLanDeviceOnlineEvent(DataDevice device) {
        this.device = device;
    }

    public DataDevice getDevice() {
        return device;
    }
}
