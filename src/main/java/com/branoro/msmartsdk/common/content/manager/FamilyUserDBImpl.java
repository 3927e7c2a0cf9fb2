/*
 * Creates, reads, updates and deletes user–family link rows, each identified by the pair of family
 * id and user id. Every write first looks up that pair: insert refuses a pair that already exists,
 * while update and delete require one.
 */
package com.branoro.msmartsdk.common.content.manager;

import com.branoro.msmartsdk.common.content.FamilyUser;
import com.branoro.msmartsdk.common.content.FamilyUserDao;

import java.util.List;

public class FamilyUserDBImpl extends BaseDBImpl implements IFamilyUserDB {
    private final String logTag = "FamilyUserDBImpl";

    /**
     * Both conditions must match; the first of any duplicates is returned, and null when none
     * exists.
     */
    @Override
    public FamilyUser queryFamilyUserByFamilyIdAndUserId(long familyId, long userId) {
        List<FamilyUser> familyUsers = getFamilyUserDao().queryBuilder().where(FamilyUserDao.Properties.Family_id.eq(familyId)).where(FamilyUserDao.Properties.User_id.eq(userId)).list();

        if (null == familyUsers || familyUsers.isEmpty()) {
            return null;
        }

        return familyUsers.get(0);
    }

    @Override
    public List<FamilyUser> queryFamilyUsersByFamilyId(long familyId) {
        List<FamilyUser> familyUsers = getFamilyUserDao().queryBuilder().where(FamilyUserDao.Properties.Family_id.eq(familyId)).list();
        return familyUsers;
    }

    /**
     * A pair that already exists returns false, and insertOrReplace runs only for a new pair.
     */
    @Override
    public boolean insertFamilyUser(FamilyUser familyUser) {
        if (null == familyUser) {
            return false;
        }

        FamilyUser exitFamilyUser = queryFamilyUserByFamilyIdAndUserId(familyUser.getFamily_id(), familyUser.getUser_id());

        if (null == exitFamilyUser) {
            getFamilyUserDao().insertOrReplace(familyUser);
        } else {
            return false;
        }


        return true;
    }

    /**
     * Individual false results, from null items or existing pairs, are dropped; only a null
     * iterable gives false.
     */
    @Override
    public boolean insertFamilyUsers(Iterable<FamilyUser> familyUsers) {
        if (null == familyUsers) {
            return false;
        }

        for (FamilyUser familyUser : familyUsers
                ) {
            insertFamilyUser(familyUser);
        }

        return true;
    }

    /**
     * The pair lookup only confirms that the row exists; the passed object is what gets written.
     */
    @Override
    public boolean updateFamilyUser(FamilyUser familyUser) {
        if (null == familyUser) {
            return false;
        }
        FamilyUser exitFamilyUser = queryFamilyUserByFamilyIdAndUserId(familyUser.getFamily_id(), familyUser.getUser_id());
        if (null != exitFamilyUser) {
            getFamilyUserDao().update(familyUser);
            return true;
        }

        return false;
    }

    /**
     * Deletes only the first row stored for the pair.
     */
    @Override
    public boolean deleteFamilyUser(long familyId, long userId) {
        FamilyUser exitFamilyUser = queryFamilyUserByFamilyIdAndUserId(familyId, userId);
        if (null == exitFamilyUser) {
            return false;
        }

        getFamilyUserDao().delete(exitFamilyUser);

        return true;
    }

}
