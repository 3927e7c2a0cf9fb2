/*
 * Reads device-type names, either all rows or the row for one type byte.
 */
package com.branoro.msmartsdk.common.content.manager;

import com.branoro.msmartsdk.common.content.DeviceTypeName;
import com.branoro.msmartsdk.common.content.DeviceTypeNameDao;

import java.util.List;

/**
 * Reads the device-type-name table (written through IDeviceDB.insertDeviceTypeName).
 */
public class DeviceTypeNameDBImpl extends BaseDBImpl {

    public List<DeviceTypeName> queryAllDeviceTypeNames() {
        return getDeviceTypeNameDao().loadAll();
    }

    /**
     * The first row of this type, or null.
     */
    public DeviceTypeName queryDeviceTypeByDeviceType(byte deviceType) {
        // Several rows can share a type. Only the first one the query returns is used, and an
        // empty result gives null.
        List<DeviceTypeName> names = getDeviceTypeNameDao().queryBuilder().where(DeviceTypeNameDao.Properties.Device_type.eq(deviceType)).list();
        return names.isEmpty() ? null : names.get(0);
    }
}
