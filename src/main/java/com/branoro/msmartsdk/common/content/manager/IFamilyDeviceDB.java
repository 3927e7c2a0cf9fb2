/*
 * Declares lookups, writes and deletes on the links between families and devices, identified by
 * family id and device SN. Family ids are primitive long, so null cannot be passed for them.
 */
package com.branoro.msmartsdk.common.content.manager;

import com.branoro.msmartsdk.common.content.FamilyDevice;

import java.util.List;

/**
 * Contract for the family-device link table.
 */
public interface IFamilyDeviceDB {

    FamilyDevice queryFamilyDeviceByFamilyIdAndSN(long familyId, String sn);

    FamilyDevice queryFamilyDeviceBySN(String sn);

    List<FamilyDevice> queryFamilyDevicesByFamilyId(long familyId);

    boolean insertFamilyDevice(FamilyDevice familyDevice);

    boolean insertFamilyDevices(Iterable<FamilyDevice> familyDevices);

    boolean updateFamilyDevice(FamilyDevice familyDevice);

    boolean updateFamilyDeviceActiveStatus(String sn, boolean isActive);

    boolean deleteFamilyDeviceBySN(String sn);
}
