/*
 * Carries the device whose channel has been dropped; the reference is fixed at construction and
 * read through getDataDevice.
 */
package com.branoro.msmartsdk.common.event;

import com.branoro.msmartsdk.common.datas.DataDevice;

/**
 * A device's channel was dropped. Posted on EventBus.
 */
public class RemoveDeviceChannelSuccessEvent {

    private final DataDevice dataDevice;

    public RemoveDeviceChannelSuccessEvent(DataDevice dataDevice) {
        this.dataDevice = dataDevice;
    }

    public DataDevice getDataDevice() {
        return dataDevice;
    }
}
