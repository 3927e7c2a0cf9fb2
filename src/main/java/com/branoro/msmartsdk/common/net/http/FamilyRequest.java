/*
 * Builds RequestParams for the family group commands: list, add, modify, delete, set default,
 * search, member list, and the join, add, delete and quit member flows. Every method follows the
 * same order: the base parameters for its command first, then the command's own fields, then
 * conversion by getRequestParams. Methods that need only a group id share getHomegroupParams.
 */
package com.branoro.msmartsdk.common.net.http;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.branoro.msmartsdk.common.utils.Urls;

/**
 * 家庭组相关
 */
public class FamilyRequest extends MSmartAPI {

    public RequestParams getFamilyList() {
        MSmartParameters params = getBaseParamsIn(generateCommand(Urls.command_get_homegroup_list));
        return getRequestParams(params);
    }

    /**
     * name is always sent, even when null or empty. des, address and coordinate are left out when
     * TextUtils.isEmpty holds, that is, when they are null or empty, so addFamily("Home", "",
     * null, "1,2") puts only name and coordinate beside the base parameters.
     */
    public RequestParams addFamily(String name, String des, String address, String coordinate) {
        MSmartParameters params = getBaseParamsIn(generateCommand(Urls.command_add_homegroup));
        params.put("name", name);
        if (!TextUtils.isEmpty(des))
            params.put("des", des);
        if (!TextUtils.isEmpty(address))
            params.put("address", address);
        if (!TextUtils.isEmpty(coordinate))
            params.put("coordinate", coordinate);
        return getRequestParams(params);
    }

    /**
     * Always sends homegroupId and name, but drops des when it is null or empty, so an empty
     * description is not sent at all rather than sent as empty.
     */
    public RequestParams modifyFamily(String homegroupId, String name, String des) {
        MSmartParameters params = getBaseParamsIn(generateCommand(Urls.command_modify_homegroup));
        params.put("homegroupId", homegroupId);
        params.put("name", name);
        if (!TextUtils.isEmpty(des))
            params.put("des", des);
        return getRequestParams(params);
    }

    public RequestParams deleteFamilyByFamilyId(String homegroupId) {
        return getHomegroupParams(Urls.command_delete_homegroup, homegroupId);
    }

    public RequestParams setDefaultFamily(String homegroupId) {
        return getHomegroupParams(Urls.command_set_default_homegroup, homegroupId);
    }

    public RequestParams getFamilyMemberList(String homegroupId) {
        return getHomegroupParams(Urls.command_get_homegroup_member, homegroupId);
    }

    public RequestParams searchFamilyByFamilyId(String homegroupId) {
        return getHomegroupParams(Urls.command_homegroup_id_search, homegroupId);
    }

    /**
     * The three searches differ only in their command and the key they use: name, number, or
     * homegroupId through getHomegroupParams.
     */
    public RequestParams searchFamilyByFamilyName(String name) {
        MSmartParameters params = getBaseParamsIn(generateCommand(Urls.command_homegroup_name_search));
        params.put("name", name);
        return getRequestParams(params);
    }

    public RequestParams searchFamilyByFamilyNumber(String number) {
        MSmartParameters params = getBaseParamsIn(generateCommand(Urls.command_homegroup_number_search));
        params.put("number", number);
        return getRequestParams(params);
    }

    public RequestParams familyMemberJoinSend(String homegroupId) {
        return getHomegroupParams(Urls.command_homegroup_member_join_send, homegroupId);
    }

    /**
     * accept goes out as the string 1 for true and 0 for false. This response also names a userId,
     * unlike familyMemberAddResponse, which carries only the group and the answer.
     */
    public RequestParams familyMemberJoinResponse(String homegroupId, String userId, boolean isAgree) {
        MSmartParameters params = getBaseParamsIn(generateCommand(Urls.command_homegroup_member_join_response));
        params.put("homegroupId", homegroupId);
        params.put("userId", userId);
        params.put("accept", isAgree ? "1" : "0");
        return getRequestParams(params);
    }

    /**
     * Carries the group id and a loginAccount, where familyMemberJoinSend carries the group id
     * alone.
     */
    public RequestParams familyMemberAddSend(String homegroupId, String loginAccount) {
        MSmartParameters params = getBaseParamsIn(generateCommand(Urls.command_homegroup_member_add_send));
        params.put("homegroupId", homegroupId);
        params.put("loginAccount", loginAccount);
        return getRequestParams(params);
    }

    public RequestParams familyMemberAddResponse(String homegroupId, boolean isAgree) {
        MSmartParameters params = getBaseParamsIn(generateCommand(Urls.command_homegroup_member_add_response));
        params.put("homegroupId", homegroupId);
        params.put("accept", isAgree ? "1" : "0");
        return getRequestParams(params);
    }

    public RequestParams familyMemberDelete(String homegroupId, String userId) {
        MSmartParameters params = getBaseParamsIn(generateCommand(Urls.command_homegroup_member_delete));
        params.put("homegroupId", homegroupId);
        params.put("userId", userId);
        return getRequestParams(params);
    }

    public RequestParams familyMemberQuit(String homegroupId) {
        return getHomegroupParams(Urls.command_homegroup_member_quit, homegroupId);
    }

    /**
     * Shared by the commands whose only field is homegroupId; a null homegroupId is passed to
     * params.put as it is, with no check here.
     */
    private RequestParams getHomegroupParams(String command, String homegroupId) {
        MSmartParameters params = getBaseParamsIn(generateCommand(command));
        params.put("homegroupId", homegroupId);
        return getRequestParams(params);
    }
}
