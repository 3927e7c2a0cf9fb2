/*
 * Wraps a stored DeviceTypeName and picks its display name by locale.
 */
package com.branoro.msmartsdk.common.datas;

import android.content.Context;

import com.branoro.msmartsdk.common.content.DeviceTypeName;
import com.branoro.msmartsdk.common.utils.Util;

/**
 * A device type with its Chinese and English names, wrapping the stored {@link DeviceTypeName}.
 */
public class DataType {

    private DeviceTypeName deviceTypeName;

    public DataType(DeviceTypeName deviceTypeName) {
        this.deviceTypeName = deviceTypeName;
    }

    public DataType(byte deviceType, String chsName, String engName) {
        // Passes null as the entity's first constructor argument; only the type and the two names
        // come from the caller.
        this(new DeviceTypeName(null, deviceType, chsName, engName));
    }

    public DeviceTypeName getDeviceTypeEntity() {
        return deviceTypeName;
    }

    public byte getDeviceType() {
        return deviceTypeName.getDevice_type();
    }

    /**
     * The name in the language of the context's locale (English for "en", Chinese otherwise).
     */
    public String getDeviceName(Context context) {
        // Util.checkChineseLanguage alone decides: true returns the Chinese name and false the
        // English one.
        return Util.checkChineseLanguage(context) ? deviceTypeName.getDevice_type_chs_name() : deviceTypeName.getDevice_type_eng_name();
    }
}
