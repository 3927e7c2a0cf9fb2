/*
 * Family calls are split by listener type. Joins, invites, quits and deletions return no data;
 * create, switch, lookup, modify and set-default return one map; the list calls return a list of
 * maps.
 */
package com.branoro.msmartsdk.openapi.family;

import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;

/**
 * Family (home) management: families, members and their devices.
 */
public interface MSmartFamilyManager {

    void joinFamily(String familyId, MSmartListener listener);

    /**
     * isAgree comes first here, followed by familyId and memberAccount.
     */
    void joinFamilyResponse(boolean isAgree, String familyId, String memberAccount, MSmartListener listener);

    void quitFamily(String familyId, MSmartListener listener);

    void deleteFamily(String familyId, MSmartListener listener);

    void inviteFamilyMember(String familyId, String contact, MSmartListener listener);

    /**
     * Unlike joinFamilyResponse, familyId comes before isAgree. The two boolean-taking replies put
     * their arguments in different orders.
     */
    void inviteFamilyMemberResponse(String familyId, boolean isAgree, MSmartListener listener);

    /**
     * memberId comes before familyId; both are Strings, so a swap still compiles.
     */
    void deleteFamilyMember(String memberId, String familyId, MSmartListener listener);

    /**
     * Four strings in the order name, description, address, coordinate, followed by a map
     * listener.
     */
    void createFamily(String familyName, String familyDesc, String familyAddr, String familyCoordinate, MSmartMapListener listener);

    void switchCurrentFamily(String familyId, MSmartMapListener listener);

    void getFamilyByFamilyIdFromCurrentUser(String familyId, MSmartMapListener listener);

    /**
     * The familyId to change comes first, then the new name and description.
     */
    void modifyFamilyInfo(String familyId, String familyName, String familyDesc, MSmartMapListener listener);

    void setDefaultFamily(String familyId, MSmartMapListener listener);

    void getFamilyList(MSmartListListener listener);

    /**
     * Same list listener as getFamilyList, but a separate method.
     */
    void getFamilyListFromLocal(MSmartListListener listener);

    void getFamilyMemberList(String familyId, MSmartListListener listener);

    void searchFamilyByFamilyId(String familyId, MSmartMapListener listener);

    /**
     * Looks a family up by familyNumber, whereas searchFamilyByFamilyId takes the id.
     */
    void searchFamilyByFamilyNumber(String familyNumber, MSmartMapListener listener);

    void getDeviceListByFamilyId(String familyId, MSmartListListener listener);

    /**
     * Same list listener and familyId argument as getDeviceListByFamilyId, but a separate method.
     */
    void getDeviceListByFamilyIdFromLocal(String familyId, MSmartListListener listener);
}
