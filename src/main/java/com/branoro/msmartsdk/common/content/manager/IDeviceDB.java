/*
 * Declares the device storage operations, grouped by table: device rows, device-type names and
 * family-device links. Many device operations come in two forms with the same parameters, one
 * plain and one suffixed BySingle or ForSingle. Devices can be reached by SN, by device id, by row
 * id, by family or by user. Most writes report success as a boolean.
 */
package com.branoro.msmartsdk.common.content.manager;

import com.branoro.msmartsdk.common.content.Device;
import com.branoro.msmartsdk.common.content.DeviceTypeName;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataFamilyDevice;
import com.branoro.msmartsdk.common.datas.DataType;

import java.util.List;

public interface IDeviceDB {
    /***************************************************************************
     *Device Table
     ***************************************************************************/

    boolean insertDevice(Long familyId, Device device, boolean isSaveIntoFamily);

    boolean insertDeviceBySingle(Device device);

    boolean deleteDeviceByDeviceSnBySingle(String sn);

    boolean updateDeviceBySingle(Device device);

    boolean deleteDeviceById(long id);

    boolean updateDevice(Device device);

    DataDevice queryDeviceBySN(String sn);

    DataDevice queryDeviceBySnBySingle(String sn);

    List<DataDevice> queryAllDevicesByFamilyId(Long familyId);

    List<DataDevice> queryAllDevicesByUserId(Long userId);

    List<DataDevice> queryAllDevByUserIdForSingle(Long userId);

    boolean updateActivateStatus(String sn, boolean status);

    boolean updateWanOnlineStatus(String sn, boolean status);

    boolean updateWanOnlineStatusBySingle(String sn, boolean status);

    boolean updateLanOnlineStatus(String sn, boolean status);

    boolean updateLanOnlineStatusBySingle(String sn, boolean status);

    boolean updateDeviceId(String oldDeviceId, String newDeviceId);

    boolean updateDeviceIdBySingle(String oldDeviceId, String newDeviceId);

    /**
     * FamilyDBImpl calls this with the family id and SN of each activated family device while
     * deleting a family.
     */
    boolean deleteDevice(Long familyId, String sn);

    DataDevice queryDeviceByDeviceId(String deviceId);

    DataDevice queryDeviceByDeviceIdBySingle(String deviceId);

    /**
     * Returns raw Device entities in a list rather than a single DataDevice wrapper.
     */
    List<Device> queryAllDevicesBySN(String sn);

    boolean modifyDeviceNameByDeviceId(String deviceId, String name);


    /***************************************************************************
     *DeviceTypeName Table
     ***************************************************************************/

    boolean insertDeviceTypeName(DeviceTypeName deviceTypeName);

    boolean insertDeviceTypeNames(Iterable<DeviceTypeName> deviceTypeNames);

    /**
     * Looks up a type by a single byte code; queryAllTypes returns the whole table as wrappers.
     */
    DataType queryType(byte bType);

    List<DataType> queryAllTypes();

    /***************************************************************************
     *FamilyDevice Table
     ***************************************************************************/
    List<DataFamilyDevice> queryAllFamilyDevicesByFamilyId(Long familyId);

    /**
     * Takes an SN with no family id, unlike the family-scoped query above it.
     */
    DataFamilyDevice queryFamilyDeviceBySN(String sn);
}
