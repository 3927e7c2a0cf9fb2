/*
 * Carries the device with its new id to EventBus subscribers; the reference is fixed at
 * construction.
 */
package com.branoro.msmartsdk.common.event;

import com.branoro.msmartsdk.common.datas.DataDevice;

/**
 * A device got a new id; the transport takes it over. Posted on EventBus.
 */
public class UpdateLocalDeviceIDEvent {

    private final DataDevice device;

    public UpdateLocalDeviceIDEvent(DataDevice device) {
        this.device = device;
    }

    public DataDevice getDevice() {
        return device;
    }
}
