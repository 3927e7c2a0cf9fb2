/*
 * Carries the device whose channel is to be dropped; the reference is fixed at construction and
 * read through getDataDevice.
 */
package com.branoro.msmartsdk.common.event;

import com.branoro.msmartsdk.common.datas.DataDevice;

/**
 * Asks the transport to drop a device's channel. Posted on EventBus.
 */
public class RemoveDeviceChannelEvent {

    private final DataDevice dataDevice;

    public RemoveDeviceChannelEvent(DataDevice dataDevice) {
        this.dataDevice = dataDevice;
    }

    public DataDevice getDataDevice() {
        return dataDevice;
    }
}
