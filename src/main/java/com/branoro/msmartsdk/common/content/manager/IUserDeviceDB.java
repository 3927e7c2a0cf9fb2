/*
 * Declares storage for user–device links and the devices reached through them, keyed by user id
 * and device SN. Writes report success as a boolean, except deleteUserDeviceById, which returns
 * nothing. Queries return raw UserDevice rows or Data wrappers.
 */
package com.branoro.msmartsdk.common.content.manager;

import com.branoro.msmartsdk.common.content.Device;
import com.branoro.msmartsdk.common.content.UserDevice;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataUserDevice;

import java.util.List;

public interface IUserDeviceDB {

    boolean insertDevice(long userId, Device device, Long familyId);

    List<DataDevice> queryAllDevicesByUeserId(long userId);

    List<DataDevice> queryAllDevicesByUeserIdForSingle(long userId);

    void deleteUserDeviceById(long id);

    List<UserDevice> queryUserDevicesByDeviceSN(String sn);

    List<UserDevice> queryUserDevicesByUserId(long userId);

    DataUserDevice queryUserDeviceByUserIdAndSN(long userId, String sn);

    boolean insertUserDevice(UserDevice userDevice);

    boolean insertUserDevices(Iterable<UserDevice> userDevices);

    boolean updateUserDevice(UserDevice userDevice);

    boolean deleteDeviceByUserIdAndSN(long userId, String sn);

    boolean deleteUserDeviceBySN(String sn);

    boolean deleteUserDeviceByUserIdAndSn(long userId, String sn);

}
