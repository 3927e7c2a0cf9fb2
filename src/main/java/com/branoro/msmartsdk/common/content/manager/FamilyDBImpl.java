/*
 * Stores and reads families, user–family links and family devices through the DAOs inherited from
 * BaseDBImpl, and hands results back as DataFamily, DataFamilyUser and DataFamilyDevice wrappers.
 * A family read for a particular user joins the family row with that user's link, which supplies
 * the default-family and parent flags. Inserts and updates first look up the existing row and act
 * only when it is absent or present as needed. Deleting a family removes the linked users, the
 * link rows, the family row, and then the activated devices, the last through the user and device
 * stores.
 */
package com.branoro.msmartsdk.common.content.manager;

import android.text.TextUtils;

import com.branoro.msmartsdk.common.content.Family;
import com.branoro.msmartsdk.common.content.FamilyDao;
import com.branoro.msmartsdk.common.content.FamilyDevice;
import com.branoro.msmartsdk.common.content.FamilyDeviceDao;
import com.branoro.msmartsdk.common.content.FamilyUser;
import com.branoro.msmartsdk.common.content.FamilyUserDao;
import com.branoro.msmartsdk.common.datas.DataFamily;
import com.branoro.msmartsdk.common.datas.DataFamilyDevice;
import com.branoro.msmartsdk.common.datas.DataFamilyUser;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class FamilyDBImpl extends BaseDBImpl implements IFamilyDB {

    /**
     * Writes the family row and the user link separately, each only when absent. Calling it again
     * with the same ids therefore writes nothing and still returns true. An existing link keeps
     * its old role and default flag even when different values are passed.
     */
    @Override
    public boolean insertFamily(Long userId, int roleId, Family family, boolean isDefaultFamily) {

        if (null == family) {
            return false;
        }

        // Both conditions must match, so a family that already exists still gets a new link when a
        // different user is passed.
        DataFamilyUser familyUser = queryFamilyUser(userId, family.getFamily_id());
        /***************************************************************************
         *1.家庭表
         ***************************************************************************/
        DataFamily home = queryFamilyByFamilyId(family.getFamily_id());
        // insertOrReplace runs only when no row has this family id, so newer field values for an
        // existing family are not written here; updateFamilyEntity does that.
        if (null == home) {
            getFamilyDao().insertOrReplace(family);
        }

        /***************************************************************************
         *2.家庭成员表
         ***************************************************************************/
        // 如果用户和家庭的关联不存在的话，再创建一个新的记录
        if (null == familyUser) {
            //用户-家庭
            getFamilyUserDao().insertOrReplace(new FamilyUser(null, family.getFamily_id(), userId, roleId, isDefaultFamily));
        }

        // True is returned whether or not anything was written; only a null family gives false.
        return true;
    }


    /**
     * The list is built from the user's links, so families without a link to this user are left
     * out. Each link costs two more queries through queryFamilyByFamilyId, and a link whose family
     * row is gone is skipped rather than added as null.
     */
    @Override
    public List<DataFamily> queryAllFamilies(Long userId) {
        List<DataFamilyUser> familyUserList = queryAllFamilyUsersByUserId(userId);
        List<DataFamily> homeList = new ArrayList<>();
        for (DataFamilyUser familyUser : familyUserList
                ) {
            DataFamily home = queryFamilyByFamilyId(familyUser.getFamilyId(), userId);
            if (null != home) {
                homeList.add(home);
            }
        }
        return homeList;
    }

    /**
     * Returns null unless both the family row and a link for this exact user exist; when several
     * rows match, the first of each list is used. Both flags come from this user's link: isParent
     * is true only for role id 1001, so a link with role 1002 gives false.
     */
    @Override
    public DataFamily queryFamilyByFamilyId(Long familyId, Long userId) {
        List<Family> families = getFamilyDao().queryBuilder().where(FamilyDao.Properties.Family_id.eq(familyId)).list();

        List<FamilyUser> familyUsers = getFamilyUserDao().queryBuilder().where(FamilyUserDao.Properties.Family_id.eq(familyId)).where(FamilyUserDao.Properties.User_id.eq(userId)).list();

        DataFamily dataFamily = null;
        if (families.size() > 0 && familyUsers.size() > 0) {
            dataFamily = new DataFamily(families.get(0));
            dataFamily.setIsDefaultFamily(familyUsers.get(0).getIs_default_family());
            dataFamily.setIsParent(familyUsers.get(0).getRole_id() == 1001);
        }

        return dataFamily;
    }

    /**
     * Reads the family row alone, so the default and parent flags of the result stay unset; the
     * insert, update and delete paths here use it when only the row matters.
     */
    @Override
    public DataFamily queryFamilyByFamilyId(Long familyId) {
        List<Family> families = getFamilyDao().queryBuilder().where(FamilyDao.Properties.Family_id.eq(familyId)).list();

        DataFamily dataFamily = null;
        if (families.size() > 0) {
            dataFamily = new DataFamily(families.get(0));
        }

        return dataFamily;
    }

    /**
     * The flags come from the first link of each family, whichever user that link belongs to; a
     * family with no links is returned with the flags unset.
     */
    @Override
    public List<DataFamily> queryFamilyByFamilyName(String familyName) {
        List<DataFamily> families = new ArrayList<>();
        List<Family> familyEntities = getFamilyDao().queryBuilder().where(FamilyDao.Properties.Family_name.eq(familyName)).list();

        for (Family familyEntity : familyEntities
                ) {
            List<FamilyUser> familyUsers = getFamilyUserDao().queryBuilder().where(FamilyUserDao.Properties.Family_id.eq(familyEntity.getFamily_id())).list();
            DataFamily dataFamily = new DataFamily(familyEntity);
            if (familyUsers.size() > 0) {
                dataFamily.setIsDefaultFamily(familyUsers.get(0).getIs_default_family());
                dataFamily.setIsParent(familyUsers.get(0).getRole_id() == 1001);
            }

            families.add(dataFamily);
        }

        return families;
    }

    /**
     * Only the first family with this number is used. If that family has no link for userId, the
     * result is null even when a later family with the same number would match.
     */
    @Override
    public DataFamily queryFamilyByFamilyNumber(String familyNumber, Long userId) {
        List<Family> families = getFamilyDao().queryBuilder().where(FamilyDao.Properties.Family_number.eq(familyNumber)).list();

        DataFamily dataFamily = null;
        if (families.size() > 0) {
            dataFamily = queryFamilyByFamilyId(families.get(0).getFamily_id(), userId);
        }

        return dataFamily;
    }

    /**
     * Returns on the first link whose default flag is set, in the order the DAO lists them. If no
     * link is marked, the result is null. It is also null when the marked family row is missing,
     * because that null is returned at once without trying further links.
     */
    @Override
    public DataFamily queryDefaultFamily(Long userId) {
        List<DataFamilyUser> familyUsers = queryAllFamilyUsersByUserId(userId);
        for (DataFamilyUser familyUser : familyUsers
                ) {
            if (familyUser.getIsDefaultFamily()) {
                return queryFamilyByFamilyId(familyUser.getFamilyId(), userId);
            }
        }
        return null;
    }

    /**
     * Makes the given family the user's only default. Each of the user's links gets its flag set
     * to whether its family id equals that id, and all of them are written in one transaction. If
     * the user has no link to that family, nothing changes and false is returned.
     */
    @Override
    public boolean updateDefaultFamily(Long userId, Long oldDefaultFamilyId) {
        DataFamilyUser dataFamilyUser = queryFamilyUser(userId, oldDefaultFamilyId);
        List<FamilyUser> familyUserEntities = new ArrayList<>();
        if (null != dataFamilyUser) {
            List<DataFamilyUser> dataFamilyUsers = queryAllFamilyUsersByUserId(userId);
            for (DataFamilyUser familyUser : dataFamilyUsers
                    ) {
                // Example: links to families 5, 7 and 9 with id 7 become false, true, false, so an
                // earlier default on 5 is cleared in the same pass.
                familyUser.setIsDefaultFamily(familyUser.getFamilyId().equals(oldDefaultFamilyId));
                familyUserEntities.add(familyUser.getFamilyUserEntity());
            }
            getFamilyUserDao().updateInTx(familyUserEntities);
            return true;
        }

        return false;
    }

    /**
     * Returns every link row for the family wrapped one to one, or an empty list when there are
     * none.
     */
    @Override
    public List<DataFamilyUser> queryAllFamilyUsersByFamilyId(Long homeId) {

        List<FamilyUser> familyUsers = getFamilyUserDao().queryBuilder().where(FamilyUserDao.Properties.Family_id.eq(homeId)).list();
        List<DataFamilyUser> dataFamilyUsers = new ArrayList<>();
        for (FamilyUser familyUser : familyUsers
                ) {
            dataFamilyUsers.add(new DataFamilyUser(familyUser));
        }
        return dataFamilyUsers;
    }

    @Override
    public List<DataFamilyUser> queryAllFamilyUsersByUserId(Long userId) {
        List<FamilyUser> familyUsers = getFamilyUserDao().queryBuilder().where(FamilyUserDao.Properties.User_id.eq(userId)).list();
        List<DataFamilyUser> dataFamilyUsers = new ArrayList<>();
        for (FamilyUser familyUser : familyUsers
                ) {
            dataFamilyUsers.add(new DataFamilyUser(familyUser));
        }
        return dataFamilyUsers;
    }

    /**
     * Both conditions must hold; the first of any duplicate links is returned, and null when there
     * is none.
     */
    @Override
    public DataFamilyUser queryFamilyUser(Long userId, Long familyId) {
        List<FamilyUser> familyUsers = getFamilyUserDao().queryBuilder().where(FamilyUserDao.Properties.Family_id.eq(familyId)).where(FamilyUserDao.Properties.User_id.eq(userId)).list();
        if (familyUsers.size() > 0) {
            return new DataFamilyUser(familyUsers.get(0));
        }
        return null;
    }

    /**
     * A null name returns false without a lookup, but an empty string is accepted and stored.
     */
    @Override
    public boolean updateFamilyName(Long familyId, String newFamilyName) {
        if (null != newFamilyName) {
            DataFamily home = queryFamilyByFamilyId(familyId);
            if (null != home) {
                home.setFamilyName(newFamilyName);
                getFamilyDao().update(home.getFamilyEntity());
                return true;
            }
        }
        return false;
    }

    /**
     * Existence is checked by family id, then the passed entity is written as given rather than
     * merged with the stored row.
     */
    @Override
    public boolean updateFamilyEntity(Family family) {
        DataFamily home = queryFamilyByFamilyId(family.getFamily_id());
        if (null == home) {
            return false;
        } else {
            getFamilyDao().update(family);
        }
        return true;
    }

    /**
     * Removes only the link; the user row and the family row stay.
     */
    @Override
    public boolean unbindRelationshipBetweenUserAndFamily(Long userId, Long familyId) {
        DataFamilyUser familyUser = queryFamilyUser(userId, familyId);
        if (null == familyUser) {
            LogUtils.e("FamilyDBImpl", "unbind relationship between user and home failed : cannot find homeUser by  userId = " + userId + "   homeId = " + familyId);
            return false;
        }
        getFamilyUserDao().delete(familyUser.getFamilyUserEntity());
        return true;
    }

    /**
     * Returns false, deleting nothing, when no family row exists. A user row is deleted even if
     * that user is also linked to other families. Family devices that are not activated keep their
     * rows.
     */
    @Override
    public boolean deleteFamily(Long familyId) {
        //1. clear user database
        DataFamily dataFamily = queryFamilyByFamilyId(familyId);
        if (null == dataFamily) {
            return false;
        }

        List<DataFamilyUser> dataFamilyUsers = queryAllFamilyUsersByFamilyId(familyId);

        for (DataFamilyUser familyUser : dataFamilyUsers
                ) {
            getUserDB().deleteUser(familyUser.getUserId());
            getFamilyUserDao().delete(familyUser.getFamilyUserEntity());
        }

        //2. clear family info
        getFamilyDao().delete(dataFamily.getFamilyEntity());

        //3. clear familyDevice
        List<FamilyDevice> familyDevices = getFamilyDeviceDB().queryFamilyDevicesByFamilyId(familyId);
        for (FamilyDevice familyDevice : familyDevices) {
            // Only activated devices lose both their device record and their family-device row.
            if(familyDevice.getIs_activated()) {
                getDeviceDB().deleteDevice(familyDevice.getFamily_id(), familyDevice.getDevice_sn());
                getFamilyDeviceDao().delete(familyDevice);
            }
        }


        return true;
    }


    /**
     * Same cascade as deleteFamily, except that the user matching userId keeps the user row; that
     * user's link to this family is still deleted.
     */
    @Override
    public boolean deleteFamilyKeepAssignUserInUserTable(Long userId, Long familyId) {
        //1. clear user database
        DataFamily dataFamily = queryFamilyByFamilyId(familyId);
        if (null == dataFamily) {
            return false;
        }

        List<DataFamilyUser> dataFamilyUsers = queryAllFamilyUsersByFamilyId(familyId);

        for (DataFamilyUser familyUser : dataFamilyUsers
                ) {
            if (userId != familyUser.getUserId()) {
                getUserDB().deleteUser(familyUser.getUserId());
            }

            getFamilyUserDao().delete(familyUser.getFamilyUserEntity());
        }

        //2. clear family info
        getFamilyDao().delete(dataFamily.getFamilyEntity());

        //3. clear familyDevice
        List<FamilyDevice> familyDevices = getFamilyDeviceDB().queryFamilyDevicesByFamilyId(familyId);
        for (FamilyDevice familyDevice : familyDevices) {
            if(familyDevice.getIs_activated()) {
                getDeviceDB().deleteDevice(familyDevice.getFamily_id(), familyDevice.getDevice_sn());
                getFamilyDeviceDao().delete(familyDevice);
            }
        }

        return true;
    }


    /**
     * A null or empty SN logs an error and returns null before any query; otherwise the first row
     * matching both family id and SN is wrapped.
     */
    @Override
    public DataFamilyDevice queryFamilyDeviceByFamilyIdAndDeviceSN(Long familyId, String sn) {
        if (TextUtils.isEmpty(sn)) {
            LogUtils.e("FamilyDBImpl", "query home group device by homeId and deviceSN failed： sn is invalid");
            return null;
        }

        List<FamilyDevice> familyDevices = getFamilyDeviceDao().queryBuilder().where(FamilyDeviceDao.Properties.Family_id.eq(familyId)).where(FamilyDeviceDao.Properties.Device_sn.eq(sn)).list();
        DataFamilyDevice dataFamilyDevice = null;
        if (familyDevices.size() > 0) {
            dataFamilyDevice = new DataFamilyDevice(familyDevices.get(0));
        }
        return dataFamilyDevice;
    }
}
