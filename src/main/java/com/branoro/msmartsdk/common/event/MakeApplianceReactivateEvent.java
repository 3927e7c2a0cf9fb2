/*
 * Carries the reactivated device to EventBus subscribers; the reference is set once in the
 * constructor and never changed.
 */
package com.branoro.msmartsdk.common.event;

import com.branoro.msmartsdk.common.datas.DataDevice;

/**
 * A device was activated again and leaves this user. Posted on EventBus.
 */
public class MakeApplianceReactivateEvent {

    private final DataDevice device;

    public MakeApplianceReactivateEvent(DataDevice device) {
        this.device = device;
    }

    public DataDevice getDevice() {
        return device;
    }
}
