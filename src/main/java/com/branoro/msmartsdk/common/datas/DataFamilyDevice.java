/*
 * Wraps a stored family-device link and changes only its activation flag, writing straight into
 * the caller's entity, which the getter hands back as the same instance.
 */
package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.content.FamilyDevice;

/**
 * A family-device link, wrapping the stored {@link FamilyDevice}.
 */
public class DataFamilyDevice {

    private FamilyDevice familyDevice;

    public DataFamilyDevice(FamilyDevice familyDevice) {
        this.familyDevice = familyDevice;
    }

    public FamilyDevice getFamilyDeviceEntity() {
        return familyDevice;
    }

    public void setActivateStatus(boolean activated) {
        familyDevice.setIs_activated(activated);
    }
}
