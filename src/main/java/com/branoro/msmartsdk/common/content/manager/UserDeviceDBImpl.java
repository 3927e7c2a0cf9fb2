/*
 * Manages the rows that link users to devices by SN and, through IDeviceDB, the device rows
 * themselves. Each write first looks for an existing link with the same user id and SN through
 * queryUserDeviceByUserIdAndSN and reuses its primary key, so a pair keeps one row. Device rows
 * are written only by insertDevice. They are removed only by deleteDeviceByUserIdAndSN, once the
 * last link to the SN is gone.
 */
package com.branoro.msmartsdk.common.content.manager;

import android.text.TextUtils;

import com.branoro.msmartsdk.common.content.Device;
import com.branoro.msmartsdk.common.content.DeviceDao;
import com.branoro.msmartsdk.common.content.UserDevice;
import com.branoro.msmartsdk.common.content.UserDeviceDao;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataUser;
import com.branoro.msmartsdk.common.datas.DataUserDevice;

import java.util.List;

/**
 * Access to the user-device link table (the single-user mode): a user has a device while a link
 * row for the user and the device's SN exists.
 */
public class UserDeviceDBImpl extends BaseDBImpl implements IUserDeviceDB {

    /**
     * Links the device to the user (bindUserId, the third argument, is the user who bound it) and
     * stores or updates the device row.
     */
    @Override
    public boolean insertDevice(long userId, Device device, Long bindUserId) {
        if (null == device) {
            return false;
        }
        DataUserDevice userDevice = queryUserDeviceByUserIdAndSN(userId, device.getDevice_sn());
        if (null == userDevice) {
            // A null id lets the database assign the new link's key.
            getUserDeviceDao().insert(new UserDevice(null, userId, device.getDevice_sn(), bindUserId));
        } else {
            // The binder is overwritten on an existing link as well, even when bindUserId is null.
            userDevice.setBindUserId(bindUserId);
            getUserDeviceDao().update(userDevice.getUserDeviceEntity());
        }
        // The link is written first, and the method's result comes from the device write alone.
        return getDeviceDB().insertDeviceBySingle(device);
    }

    @Override
    public List<DataDevice> queryAllDevicesByUeserId(long userId) {
        return getDeviceDB().queryAllDevByUserIdForSingle(userId);
    }

    /**
     * As queryAllDevicesByUeserId, with the nickname of each device's binder when that user is
     * stored.
     */
    @Override
    public List<DataDevice> queryAllDevicesByUeserIdForSingle(long userId) {
        List<DataDevice> devices = queryAllDevicesByUeserId(userId);
        // Changes the device DB's returned list in place, with one user lookup per device that has
        // a binder. Devices whose binder is not stored are left without a nickname.
        for (DataDevice device : devices) {
            if (null != device.getBindUserId()) {
                DataUser binder = getUserDB().queryUserByUserId(device.getBindUserId());
                if (null != binder) {
                    device.setBindUserNickName(binder.getNickName());
                }
            }
        }
        return devices;
    }

    @Override
    public void deleteUserDeviceById(long id) {
        getUserDeviceDao().deleteByKey(id);
    }

    @Override
    public List<UserDevice> queryUserDevicesByDeviceSN(String sn) {
        return getUserDeviceDao().queryBuilder().where(UserDeviceDao.Properties.Device_sn.eq(sn)).list();
    }

    @Override
    public List<UserDevice> queryUserDevicesByUserId(long userId) {
        return getUserDeviceDao().queryBuilder().where(UserDeviceDao.Properties.User_id.eq(userId)).list();
    }

    /**
     * The first link of this user and SN, or null.
     */
    @Override
    public DataUserDevice queryUserDeviceByUserIdAndSN(long userId, String sn) {
        // An empty or null SN never matches, so the writes below treat such a link as new.
        if (TextUtils.isEmpty(sn)) {
            return null;
        }
        List<UserDevice> userDevices = getUserDeviceDao().queryBuilder().where(UserDeviceDao.Properties.User_id.eq(userId),
                UserDeviceDao.Properties.Device_sn.eq(sn)).list();
        return userDevices.isEmpty() ? null : new DataUserDevice(userDevices.get(0));
    }

    /**
     * Adds the link, or writes it over the stored link of the same user and SN. False for null.
     */
    @Override
    public boolean insertUserDevice(UserDevice userDevice) {
        if (null == userDevice) {
            return false;
        }
        DataUserDevice stored = queryUserDeviceByUserIdAndSN(userDevice.getUser_id(), userDevice.getDevice_sn());
        if (null != stored) {
            // Taking the stored key makes insertOrReplace overwrite that row instead of adding a
            // second link for the same pair. It also changes the id on the caller's object.
            userDevice.setId(stored.getUserDeviceEntity().getId());
        }
        getUserDeviceDao().insertOrReplace(userDevice);
        return true;
    }

    @Override
    public boolean insertUserDevices(Iterable<UserDevice> userDevices) {
        if (null == userDevices) {
            return false;
        }
        for (UserDevice userDevice : userDevices) {
            // Each element goes through the single insert, so null elements are skipped and
            // repeated pairs collapse into one row.
            insertUserDevice(userDevice);
        }
        return true;
    }

    /**
     * Writes the link over the stored link of the same user and SN; false when there is none.
     */
    @Override
    public boolean updateUserDevice(UserDevice userDevice) {
        if (null == userDevice) {
            return false;
        }
        DataUserDevice stored = queryUserDeviceByUserIdAndSN(userDevice.getUser_id(), userDevice.getDevice_sn());
        if (null == stored) {
            return false;
        }
        // update writes by primary key, so the stored key is copied in first, overwriting the
        // caller's id.
        userDevice.setId(stored.getUserDeviceEntity().getId());
        getUserDeviceDao().update(userDevice);
        return true;
    }

    /**
     * Removes the user's link to the device, and the device row once no user is linked to it.
     * False when the user had no link.
     */
    @Override
    public boolean deleteDeviceByUserIdAndSN(long userId, String sn) {
        // The link must be deleted before the check below; otherwise the user's own link would
        // still count and the device row would never be removed. Example: with users 1 and 2
        // linked to SN X, removing user 1 keeps the device row, and removing user 2 then deletes
        // it.
        if (!deleteUserDeviceByUserIdAndSn(userId, sn)) {
            return false;
        }
        if (queryUserDevicesByDeviceSN(sn).isEmpty()) {
            for (Device device : getDeviceDao().queryBuilder().where(DeviceDao.Properties.Device_sn.eq(sn)).list()) {
                getDeviceDao().delete(device);
            }
        }
        return true;
    }

    /**
     * Removes every link to the SN; false when there was none.
     */
    @Override
    public boolean deleteUserDeviceBySN(String sn) {
        // Unlike deleteDeviceByUserIdAndSN, this leaves the device row in place.
        List<UserDevice> userDevices = queryUserDevicesByDeviceSN(sn);
        for (UserDevice userDevice : userDevices) {
            getUserDeviceDao().delete(userDevice);
        }
        return !userDevices.isEmpty();
    }

    /**
     * Removes the user's links to the SN only; false when there was none.
     */
    @Override
    public boolean deleteUserDeviceByUserIdAndSn(long userId, String sn) {
        // Deletes every matching row, so all repeated links for the pair are removed.
        List<UserDevice> userDevices = getUserDeviceDao().queryBuilder().where(UserDeviceDao.Properties.User_id.eq(userId),
                UserDeviceDao.Properties.Device_sn.eq(sn)).list();
        for (UserDevice userDevice : userDevices) {
            getUserDeviceDao().delete(userDevice);
        }
        return !userDevices.isEmpty();
    }
}
