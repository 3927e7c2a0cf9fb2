/*
 * Persists devices and device-type names through DAOs and wraps the rows in DataDevice,
 * DataFamilyDevice and DataType. Two paths coexist: the family path counts a device only when a
 * device row and a family_device row share its SN, while the BySingle path pairs the device row
 * with a user_device row instead. Write methods first find the existing row by SN with the
 * matching lookup, copy its primary key onto the incoming entity and then call update, so a device
 * the lookup cannot see is never updated. Inserts upsert the device row first and then the link
 * row.
 */
package com.branoro.msmartsdk.common.content.manager;

import android.text.TextUtils;

import com.branoro.msmartsdk.common.content.Device;
import com.branoro.msmartsdk.common.content.DeviceDao;
import com.branoro.msmartsdk.common.content.DeviceTypeName;
import com.branoro.msmartsdk.common.content.DeviceTypeNameDao;
import com.branoro.msmartsdk.common.content.FamilyDevice;
import com.branoro.msmartsdk.common.content.FamilyDeviceDao;
import com.branoro.msmartsdk.common.content.UserDevice;
import com.branoro.msmartsdk.common.content.UserDeviceDao;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataFamilyDevice;
import com.branoro.msmartsdk.common.datas.DataFamilyUser;
import com.branoro.msmartsdk.common.datas.DataType;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements IDeviceDB on top of the DAOs and sibling DB objects that BaseDBImpl hands out through
 * its getters.
 */
public class DeviceDBImpl extends BaseDBImpl implements IDeviceDB {
    /**
     * Log tag passed to every LogUtils call in this class.
     */
    public static final String TAG = "DeviceDBImpl";
    @Override
    public List<DataDevice> queryAllDevicesByUserId(Long userId) {
        List<DataDevice> dataDevices = new ArrayList<>();
        // Walks every family the user belongs to and collects that family's devices.
        List<DataFamilyUser> familyUsers = getFamilyDB().queryAllFamilyUsersByUserId(userId);
        for (DataFamilyUser familyUser : familyUsers) {
            // A device linked to two of the user's families is added twice, once for each family.
            dataDevices.addAll(queryAllDevicesByFamilyId(familyUser.getFamilyId()));
        }
        for (DataDevice dataDevice : dataDevices) {
            // The family id written below comes from this SN lookup through getFamilyDeviceDB, not
            // from the family loop above that added the entry.
            FamilyDevice familyDevice = getFamilyDeviceDB().queryFamilyDeviceBySN(dataDevice.getSN());
            if (null != familyDevice) {
                dataDevice.setFamilyId(familyDevice.getFamily_id());
            }
        }
        return dataDevices;
    }

    @Override
    public List<DataDevice> queryAllDevByUserIdForSingle(Long userId){
        List<DataDevice> dataDevices = new ArrayList<>();
        // Starts from user_device rows, not families.
        List<UserDevice> userDevices = getUserDeviceDB().queryUserDevicesByUserId(userId);
        for (UserDevice userDevice : userDevices) {
            DataDevice dataDevice = getDeviceDB().queryDeviceBySnBySingle(userDevice.getDevice_sn());
            // SNs that have a user_device row but no usable device row are skipped.
            if (null != dataDevice) {
                dataDevices.add(dataDevice);
            }
        }
        return dataDevices;
    }

    @Override
    public List<DataDevice> queryAllDevicesByFamilyId(Long familyId) {
        List<DataDevice> dataDevices = new ArrayList<>();
        // Reads the family_device link rows for one family; an empty result gives an empty list.
        List<FamilyDevice> familyDevices = getFamilyDeviceDao().queryBuilder().where(FamilyDeviceDao.Properties.Family_id.eq(familyId)).list();
        if (familyDevices.size() > 0) {
            for (FamilyDevice familyDevice : familyDevices) {
                // queryDeviceBySN takes its activation status from the first family_device row for
                // the SN, which may belong to a family other than familyId.
                DataDevice dataDevice = queryDeviceBySN(familyDevice.getDevice_sn());
                if (null != dataDevice) {
                    dataDevices.add(dataDevice);
                }
            }
        }

        return dataDevices;

    }

    @Override
    public List<DataFamilyDevice> queryAllFamilyDevicesByFamilyId(Long familyId) {
        List<DataFamilyDevice> dataDevices = new ArrayList<>();
        // Wraps every link row of the family without checking the device table, so links whose
        // device row is gone are still returned.
        List<FamilyDevice> familyDevices = getFamilyDeviceDao().queryBuilder().where(FamilyDeviceDao.Properties.Family_id.eq(familyId)).list();
        if (familyDevices.size() > 0) {
            for (FamilyDevice familyDevice : familyDevices) {
                DataFamilyDevice dataDevice = new DataFamilyDevice(familyDevice);
                dataDevices.add(dataDevice);
            }
        }

        return dataDevices;
    }


    @Override
    public DataFamilyDevice queryFamilyDeviceBySN(String deviceSN) {
        // Matches the SN across all families and keeps only the first row; deleteDevice relies on
        // a null result here to mean no family still holds the SN.
        List<FamilyDevice> familyDevices = getFamilyDeviceDao().queryBuilder().where(FamilyDeviceDao.Properties.Device_sn.eq(deviceSN)).list();
        if (familyDevices.size() > 0) {
            return new DataFamilyDevice(familyDevices.get(0));
        } else {
            return null;
        }

    }

    @Override
    public DataDevice queryDeviceBySN(String deviceSN) {
        DataDevice dataDevice = null;
        // TextUtils.isEmpty treats null and "" alike, so both return null.
        if (!TextUtils.isEmpty(deviceSN)) {
            List<Device> devices = getDeviceDao().queryBuilder().where(DeviceDao.Properties.Device_sn.eq(deviceSN)).list();
            List<FamilyDevice> familyDevices = getFamilyDeviceDao().queryBuilder().where(FamilyDeviceDao.Properties.Device_sn.eq(deviceSN)).list();
            // Both tables must hold the SN: a device row with no family_device row yields null, so
            // the update methods that use this lookup return false for such a device.
            if (devices.size() > 0 && familyDevices.size() > 0) {
                dataDevice = new DataDevice(devices.get(0));
                dataDevice.setActivateStatus(familyDevices.get(0).getIs_activated());
            }
        }
        return dataDevice;
    }

    @Override
    public DataDevice queryDeviceBySnBySingle(String deviceSN) {
        DataDevice dataDevice = null;
        if (!TextUtils.isEmpty(deviceSN)) {
            List<Device> devices = getDeviceDao().queryBuilder().where(DeviceDao.Properties.Device_sn.eq(deviceSN)).list();
            // Same shape as queryDeviceBySN, but the link must come from user_device.
            List<UserDevice> userDevices = getUserDeviceDao().queryBuilder().where(UserDeviceDao.Properties.Device_sn.eq(deviceSN)).list();
            if (devices.size() > 0 && userDevices.size() > 0) {
                dataDevice = new DataDevice(devices.get(0));
                // A null bind user id leaves whatever default DataDevice starts with.
                if(null!=userDevices.get(0).getBind_user_id()){
                    dataDevice.setBindUserId(userDevices.get(0).getBind_user_id());
                }

            }
        }
        return dataDevice;
    }


    @Override
    public List<Device> queryAllDevicesBySN(String deviceSN) {
        // Returns the raw entities: null for an empty SN, otherwise the query result, which may be
        // an empty list.
        if (!TextUtils.isEmpty(deviceSN)) {
            List<Device> devices = getDeviceDao().queryBuilder().where(DeviceDao.Properties.Device_sn.eq(deviceSN)).list();
            return devices;
        } else {
            return null;
        }
    }

    @Override
    public DataDevice queryDeviceByDeviceId(String deviceId) {
        DataDevice dataDevice = null;
        if (!TextUtils.isEmpty(deviceId)) {
            List<Device> devices = getDeviceDao().queryBuilder().where(DeviceDao.Properties.Device_id.eq(deviceId)).list();
            if (devices.size() > 0) {
                // The link check uses the SN of the first device row that carries this id.
                List<FamilyDevice> familyDevices = getFamilyDeviceDao().queryBuilder().where(FamilyDeviceDao.Properties.Device_sn.eq(devices.get(0).getDevice_sn())).list();
                if (familyDevices.size() > 0) {
                    dataDevice = new DataDevice(devices.get(0));
                    dataDevice.setActivateStatus(familyDevices.get(0).getIs_activated());
                }
            }
        }
        return dataDevice;
    }

    @Override
    public DataDevice queryDeviceByDeviceIdBySingle(String deviceId) {
        DataDevice dataDevice = null;
        if (!TextUtils.isEmpty(deviceId)) {
            List<Device> devices = getDeviceDao().queryBuilder().where(DeviceDao.Properties.Device_id.eq(deviceId)).list();
            // Unlike queryDeviceBySnBySingle, no user_device row is required here.
            if (devices!=null&&devices.size() > 0) {
                    dataDevice = new DataDevice(devices.get(0));
            }
        }
        return dataDevice;
    }

    /**
     * Renames every device row with this decimal id; false when there is none.
     */
    @Override
    public boolean modifyDeviceNameByDeviceId(String deviceId, String name) {
        List<Device> devices = getDeviceDao().queryBuilder().where(DeviceDao.Properties.Device_id.eq(deviceId)).list();
        for (Device device : devices) {
            device.setDevice_name(name);
            getDeviceDao().update(device);
        }
        // True when at least one row was renamed.
        return !devices.isEmpty();
    }

    @Override
    public DataType queryType(byte type) {
        DataType dataType;
        // Only the first row for the type byte is used; null when none exists.
        List<DeviceTypeName> names = getDeviceTypeNameDao().queryBuilder().where(DeviceTypeNameDao.Properties.Device_type.eq(type)).list();
        if (names.size() > 0) {
            DataType dataType1 = new DataType(names.get(0));
            dataType = dataType1;
        } else {
            dataType = null;
        }
        return dataType;
    }

    @Override
    public List<DataType> queryAllTypes() {
        List<DataType> dataTypes = new ArrayList<>();
        // Wraps each stored type name in the order the DAO returns them.
        List<DeviceTypeName> names = getDeviceTypeNameDao().loadAll();
        for (DeviceTypeName name : names) {
            DataType dataType = new DataType(name);
            dataTypes.add(dataType);
        }
        return dataTypes;
    }

    @Override
    public boolean deleteDeviceById(long id) {
        getDeviceDao().deleteByKey(id);
        // Reports success whether or not a row with that key existed.
        return true;
    }

    @Override
    public boolean deleteDevice(Long familyId, String deviceSN) {
        if (!TextUtils.isEmpty(deviceSN)) {
            // The device must be visible on the family path, that is, have at least one
            // family_device row; otherwise nothing is deleted.
            DataDevice dataDevice = queryDeviceBySN(deviceSN);
            if (null == dataDevice) {
                LogUtils.w(TAG, "delete device failed,cannot find device by sn = " + deviceSN);
                return false;
            }
            // The two where calls are combined, so only the link between this family and this SN
            // matches.
            List<FamilyDevice> familyDevices = getFamilyDeviceDao().queryBuilder().
                    where(FamilyDeviceDao.Properties.Family_id.eq(familyId)).where(FamilyDeviceDao.Properties.Device_sn.eq(deviceSN)).list();
            if (familyDevices.size() > 0) {
                // Only the first matching link is removed.
                getFamilyDeviceDao().delete(familyDevices.get(0));
                // The device row goes only when no family_device row is left for this SN.
                if (null == queryFamilyDeviceBySN(deviceSN)) {
                    getDeviceDao().delete(dataDevice.getDeviceEntity());
                }
                // True once the link is gone, even when other families keep the device row alive.
                return true;
            }
        }
        // Reached for an empty SN or when this family has no link to the SN.
        return false;
    }

    @Override
    public boolean insertDevice(Long familyId, Device device, boolean isActivated) {
        if (null == device) {
            LogUtils.e(TAG, "insert device failed : device is null");
            return false;
        }
        // The family must already exist before any row is written.
        if (null == getFamilyDB().queryFamilyByFamilyId(familyId)) {
            LogUtils.e(TAG, "insert device failed : cannot find family by familyId = " + familyId);
            return false;
        }
        // When the SN has a device row but no family_device row, this lookup is null and the
        // insertOrReplace branch runs.
        DataDevice dataDevice = queryDeviceBySN(device.getDevice_sn());
        if (null == dataDevice) {
            LogUtils.v(TAG, "insert device SQL : the device is null, so insert in table device");
            getDeviceDao().insertOrReplace(device);
        } else {
            //已经存在的设备更新
            LogUtils.v(TAG, "insert device SQL : the device is not null, so update in table device");
            // updateDevice copies the stored row's id onto device before writing it.
            updateDevice(device);
        }
        // This lookup, unlike queryFamilyDeviceBySN, is scoped to this family.
        DataFamilyDevice dataFamilyDevice = getFamilyDB().queryFamilyDeviceByFamilyIdAndDeviceSN(familyId, device.getDevice_sn());
        if (null == dataFamilyDevice) {
            LogUtils.v(TAG, "insert device SQL : the dataFamilyDevice is null, so insert in table family_device");
            getFamilyDeviceDao().insertOrReplace(new FamilyDevice(null, familyId, device.getDevice_sn(), isActivated));
        } else {
            //已经存在的设备更新
            LogUtils.v(TAG, "insert device SQL : the dataFamilyDevice is not null, so update in table family_device");
            dataFamilyDevice.setActivateStatus(isActivated);
            // The entity was found by family and SN, so it already carries this family's row id.
            getFamilyDeviceDao().update(dataFamilyDevice.getFamilyDeviceEntity());
        }
        // Both branches of each step end in true; only the two checks above return false.
        return true;

    }

    @Override
    public boolean insertDeviceBySingle(Device device){
        if (null == device) {
            LogUtils.e(TAG, "insert device failed : device is null");
            return false;
        }
        // Only the device table is written here; no user_device row is created, so a device
        // without one always takes the insertOrReplace branch.
        DataDevice dataDevice = queryDeviceBySnBySingle(device.getDevice_sn());
        if (null == dataDevice) {
            getDeviceDao().insertOrReplace(device);
        } else {
            //已经存在的设备更新
            updateDeviceBySingle(device);
        }

        return true;
    }

    @Override
    public boolean updateDevice(Device device) {
        // device must be non-null, since its SN is read straight away.
        DataDevice dataDevice = queryDeviceBySN(device.getDevice_sn());
        if (null == dataDevice) {
            return false;
        }
        // The incoming entity is changed in place: it takes the stored row's key so that update
        // overwrites that row instead of missing it.
        device.setId(dataDevice.getDeviceEntity().getId());
        getDeviceDao().update(device);
        return true;
    }

    @Override
    public boolean updateDeviceBySingle(Device device) {
        DataDevice dataDevice = queryDeviceBySnBySingle(device.getDevice_sn());
        if (null == dataDevice) {
            return false;
        }
        device.setId(dataDevice.getDeviceEntity().getId());
        getDeviceDao().update(device);
        return true;
    }

    public boolean updateFamilyDevice(FamilyDevice familyDevice) {
        // Not part of IDeviceDB. It targets the first family_device row for the SN across all
        // families, and the incoming entity's other fields, family id included, replace that row's
        // values.
        DataFamilyDevice dataFamilyDevice = queryFamilyDeviceBySN(familyDevice.getDevice_sn());
        if (null == dataFamilyDevice) {
            return false;
        }
        familyDevice.setId(dataFamilyDevice.getFamilyDeviceEntity().getId());
        getFamilyDeviceDao().update(familyDevice);
        return true;
    }

    @Override
    public boolean updateLanOnlineStatus(String deviceSN, boolean isOnline) {
        // Writes the wrapped entity, so this relies on setLanOnlineStatus changing the entity that
        // getDeviceEntity returns.
        DataDevice device = queryDeviceBySN(deviceSN);
        if (null == device) {
            LogUtils.e(TAG, "update lan online status failed : cannot find device by sn = " + deviceSN);
            return false;
        }
        device.setLanOnlineStatus(isOnline);
        getDeviceDao().update(device.getDeviceEntity());
        return true;
    }

    @Override
    public boolean updateWanOnlineStatus(String deviceSN, boolean isOnline) {
        // Same flow as the LAN variant, but it sets the WAN flag.
        DataDevice device = queryDeviceBySN(deviceSN);
        if (null == device) {
            LogUtils.e(TAG, "update wan online status failed : cannot find device by sn = " + deviceSN);
            return false;
        }
        device.setWanOnlineStatus(isOnline);
        getDeviceDao().update(device.getDeviceEntity());
        return true;
    }

    @Override
    public boolean updateLanOnlineStatusBySingle(String deviceSN, boolean isOnline){
        // Like updateLanOnlineStatus, but the device is found through a user_device link.
        DataDevice device = queryDeviceBySnBySingle(deviceSN);
        if (null == device) {
            LogUtils.e(TAG, "update lan online status failed : cannot find device by sn = " + deviceSN);
            return false;
        }
        device.setLanOnlineStatus(isOnline);
        getDeviceDao().update(device.getDeviceEntity());
        return true;
    }

    @Override
    public boolean updateWanOnlineStatusBySingle(String deviceSN, boolean isOnline){
        // Like updateWanOnlineStatus, but the device is found through a user_device link.
        DataDevice device = queryDeviceBySnBySingle(deviceSN);
        if (null == device) {
            LogUtils.e(TAG, "update wan online status failed : cannot find device by sn = " + deviceSN);
            return false;
        }
        device.setWanOnlineStatus(isOnline);
        getDeviceDao().update(device.getDeviceEntity());
        return true;
    }

    @Override
    public boolean updateActivateStatus(String deviceSN, boolean isActivated) {
        // Only the first family_device row for the SN is changed; links for the same SN in other
        // families keep their status.
        DataFamilyDevice dataFamilyDevice = queryFamilyDeviceBySN(deviceSN);
        if (null == dataFamilyDevice) {
            LogUtils.e(TAG, "update activate failed : cannot find device by sn = " + deviceSN);
            return false;
        }
        dataFamilyDevice.setActivateStatus(isActivated);
        getFamilyDeviceDao().update(dataFamilyDevice.getFamilyDeviceEntity());

        LogUtils.i(TAG, "updateActivateStatus sn " + deviceSN);
        return true;
    }

    @Override
    public boolean updateDeviceId(String deviceSN, String deviceId) {
        // Finds the row by SN and then overwrites its device id, so the SN has to be known before
        // an id can be set.
        DataDevice device = queryDeviceBySN(deviceSN);
        if (null == device) {
            LogUtils.e(TAG, "update deviceId failed : cannot find device by sn = " + deviceSN);
            return false;
        }

        device.setDeviceId(deviceId);
        getDeviceDao().update(device.getDeviceEntity());
        return true;
    }

    @Override
    public boolean updateDeviceIdBySingle(String deviceSN, String deviceId){
        // Like updateDeviceId, but the device is found through a user_device link.
        DataDevice device = queryDeviceBySnBySingle(deviceSN);
        if (null == device) {
            LogUtils.e(TAG, "update deviceId failed : cannot find device by sn = " + deviceSN);
            return false;
        }

        device.setDeviceId(deviceId);
        getDeviceDao().update(device.getDeviceEntity());
        return true;
    }

    @Override
    public boolean insertDeviceTypeName(DeviceTypeName deviceTypeName) {
        if (null == deviceTypeName) {
            LogUtils.e(TAG, "insert device type name failed : deviceTypeName is null!");
            return false;
        } else {
            // Insert only: if a row for this type byte already exists, the new name is dropped and
            // true is still returned.
            List<DeviceTypeName> list = getDeviceTypeNameDao().queryBuilder().where(DeviceTypeNameDao.Properties.Device_type.eq(deviceTypeName.getDevice_type())).list();
            if (list.size() == 0) {
                getDeviceTypeNameDao().insertOrReplace(deviceTypeName);
            }
            return true;
        }

    }

    @Override
    public boolean insertDeviceTypeNames(Iterable<DeviceTypeName> deviceTypeNames) {
        if (null == deviceTypeNames) {
            return false;
        } else {
            for (DeviceTypeName deviceTypeName : deviceTypeNames) {
                insertDeviceTypeName(deviceTypeName);
            }
            return true;

        }

    }


    @Override
    public boolean deleteDeviceByDeviceSnBySingle(String deviceSn) {
        if (!TextUtils.isEmpty(deviceSn)) {
            // The device is found only when a user_device row holds this SN.
            DataDevice dataDevice = queryDeviceBySnBySingle(deviceSn);
            if (null == dataDevice) {
                LogUtils.w(TAG, "delete device failed,cannot find device by sn = " + deviceSn);
                return false;
            }

                // Only the device row is deleted; the user_device rows for the SN stay in place.
                getDeviceDao().delete(dataDevice.getDeviceEntity());
                return true;

        }
        // Reached only for a null or empty SN.
        return false;
    }
}
