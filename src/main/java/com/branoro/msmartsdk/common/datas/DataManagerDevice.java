/*
 * Creates a fresh ManagerDevice linking a manager id to a device type, passing null as the
 * entity's first constructor argument, and exposes that entity.
 */
package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.content.ManagerDevice;

/**
 * A device type belonging to a manager group, wrapping the stored {@link ManagerDevice}.
 */
public class DataManagerDevice {

    private ManagerDevice managerDevice;

    public DataManagerDevice(Long managerId, byte deviceType) {
        this.managerDevice = new ManagerDevice(null, managerId, deviceType);
    }

    public ManagerDevice getManagerDeviceEntity() {
        return managerDevice;
    }
}
