/*
 * Carries the outcome of a device channel attempt together with the device it concerns; both
 * values are fixed at construction.
 */
package com.branoro.msmartsdk.common.event;

import com.branoro.msmartsdk.common.datas.DataDevice;

/**
 * A device channel connected (success) or disconnected. Posted on EventBus.
 */
public class CreateDeviceChannelEvent {

    private final boolean success;
    /**
     * Holds the caller's DataDevice reference, not a copy.
     */
    private final DataDevice dataDevice;

    public CreateDeviceChannelEvent(boolean success, DataDevice dataDevice) {
        this.success = success;
        this.dataDevice = dataDevice;
    }

    public boolean isSuccess() {
        return success;
    }

    public DataDevice getDataDevice() {
        return dataDevice;
    }
}
