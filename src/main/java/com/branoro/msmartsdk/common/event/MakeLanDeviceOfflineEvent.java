/*
 * Carries a device that dropped off the LAN plus a flag, set once at construction, that
 * subscribers read through isDeviceInSQL to tell stored devices from unstored ones.
 */
package com.branoro.msmartsdk.common.event;

import com.branoro.msmartsdk.common.datas.DataDevice;

/**
 * A device went offline on the LAN; isDeviceInSQL tells whether it is stored. Posted on EventBus.
 */
public class MakeLanDeviceOfflineEvent {

    private final DataDevice device;
    private final boolean deviceInSQL;

    public MakeLanDeviceOfflineEvent(DataDevice device, boolean deviceInSQL) {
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
