/*
 * Records which device types belong to a manager group, keeping at most one row per pair by
 * looking the pair up before inserting.
 */
package com.branoro.msmartsdk.common.content.manager;

import com.branoro.msmartsdk.common.content.ManagerDevice;
import com.branoro.msmartsdk.common.content.ManagerDeviceDao;

/**
 * Access to the table linking manager groups and device types.
 */
public class ManagerDeviceDBImpl extends BaseDBImpl {

    /**
     * Adds the pair once; a pair already stored is kept. False for null.
     */
    public boolean insertManagerDevice(ManagerDevice managerDevice) {
        if (null == managerDevice) {
            return false;
        }
        // Example: inserting manager 5 with type 3 twice adds one row; the second call finds the
        // pair and still returns true.
        if (getManagerDeviceDao().queryBuilder().where(ManagerDeviceDao.Properties.Manager_id.eq(managerDevice.getManager_id()),
                ManagerDeviceDao.Properties.Device_type.eq(managerDevice.getDevice_type())).list().isEmpty()) {
            getManagerDeviceDao().insert(managerDevice);
        }
        return true;
    }
}
