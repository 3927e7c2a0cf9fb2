/*
 * Declares the operations on families, on the links between families and users, and one lookup of
 * a device inside a family. Family entities go in, while reads return the DataFamily,
 * DataFamilyUser and DataFamilyDevice wrappers. Ids here are boxed Long, so null can be passed
 * through this contract. IFamilyDeviceDB and IFamilyUserDB, by contrast, take primitive long ids.
 */
package com.branoro.msmartsdk.common.content.manager;

import com.branoro.msmartsdk.common.content.Family;
import com.branoro.msmartsdk.common.datas.DataFamily;
import com.branoro.msmartsdk.common.datas.DataFamilyDevice;
import com.branoro.msmartsdk.common.datas.DataFamilyUser;

import java.util.List;

/**
 * Contract for the family and family-user tables, seen from one user.
 */
public interface IFamilyDB {

    boolean insertFamily(Long userId, int roleId, Family family, boolean isDefaultFamily);

    List<DataFamily> queryAllFamilies(Long userId);

    DataFamily queryFamilyByFamilyId(Long familyId, Long userId);

    DataFamily queryFamilyByFamilyId(Long familyId);

    List<DataFamily> queryFamilyByFamilyName(String familyName);

    DataFamily queryFamilyByFamilyNumber(String familyNumber, Long userId);

    DataFamily queryDefaultFamily(Long userId);

    boolean updateDefaultFamily(Long userId, Long defaultFamilyId);

    List<DataFamilyUser> queryAllFamilyUsersByFamilyId(Long familyId);

    List<DataFamilyUser> queryAllFamilyUsersByUserId(Long userId);

    DataFamilyUser queryFamilyUser(Long userId, Long familyId);

    boolean updateFamilyName(Long familyId, String newFamilyName);

    boolean updateFamilyEntity(Family family);

    boolean unbindRelationshipBetweenUserAndFamily(Long userId, Long familyId);

    boolean deleteFamily(Long familyId);

    boolean deleteFamilyKeepAssignUserInUserTable(Long userId, Long familyId);

    DataFamilyDevice queryFamilyDeviceByFamilyIdAndDeviceSN(Long familyId, String sn);
}
