/*
 * Carries a device the server reports offline plus a flag, set once at construction, that
 * subscribers read through isDeviceInSQL to tell stored devices from unstored ones.
 */
package com.branoro.msmartsdk.common.event;

import com.branoro.msmartsdk.common.datas.DataDevice;

/**
 * A device went offline on the server; isDeviceInSQL tells whether it is stored. Posted on EventBus.
 */
public class MakeWanDeviceOfflineEvent {

    private final DataDevice device;
    private final boolean deviceInSQL;

    public MakeWanDeviceOfflineEvent(DataDevice device, boolean deviceInSQL) {
        this.device = device;
        this.deviceInSQL = deviceInSQL;
    }

    public DataDevice getDevice() {
        return device;
    }

    public boolean isDeviceInSQL() {
        return deviceInSQL;
    }
}
