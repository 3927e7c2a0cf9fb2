/*
 * Declares reads, writes and deletes on the links between families and users, each identified by
 * its family id and user id. DBManager exposes this accessor, but BaseDBImpl has no getter for it.
 */
package com.branoro.msmartsdk.common.content.manager;

import com.branoro.msmartsdk.common.content.FamilyUser;

import java.util.List;

/**
 * Contract for the family-user link table.
 */
public interface IFamilyUserDB {

    FamilyUser queryFamilyUserByFamilyIdAndUserId(long familyId, long userId);

    List<FamilyUser> queryFamilyUsersByFamilyId(long familyId);

    boolean insertFamilyUser(FamilyUser familyUser);

    boolean insertFamilyUsers(Iterable<FamilyUser> familyUsers);

    boolean updateFamilyUser(FamilyUser familyUser);

    boolean deleteFamilyUser(long familyId, long userId);
}
