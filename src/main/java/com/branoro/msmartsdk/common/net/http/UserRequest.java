/*
 * Builds the form parameters for each user-account server call: the login variants, registration,
 * password reset and change, profile, friends, sharing and push token updates. Each builder starts
 * from getBaseParams or getBaseParamsIn with the command from generateCommand, adds its fields to
 * the MSmartParameters and returns getRequestParams of it; the builders send nothing, except
 * checkMobileVerifyCodeSync, which posts through SyncClient and waits for the reply. Passwords
 * always pass through some hash or cipher before being put, and the scheme differs between calls,
 * so copy it from a call to the same endpoint when adding one.
 */
package com.branoro.msmartsdk.common.net.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.RegularManager;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

public class UserRequest extends MSmartAPI {

    /**
     * resetPwd goes out unchanged as the "type" field.
     */
    public RequestParams getVerifyCode(String mobile, String resetPwd) {
        MSmartParameters params = getBaseParams(generateCommand(Urls.command_get_mobile_verify));
        params.put("appId", sdk.getAppId());
        params.put("mobile", mobile);
        params.put("type", resetPwd);
        return getRequestParams(params);
    }

    /**
     * Sends only identity fields and the account; no password is involved.
     */
    public RequestParams getLoginId(String account) {
        MSmartParameters params = getBaseParams(generateCommand(Urls.command_get_login_id));
        params.put("appId", sdk.getAppId());
        params.put("clientType", sdk.getClientType());
        params.put("loginAccount", account);
        params.put("src", sdk.getAppSrc());

        return getRequestParams(params);
    }

    /**
     * password carries encodeSHA256Ex, and iampwd is MD5 applied twice and then passed to
     * encodePasswordAfterSHA256; pushToken is the literal "false" because this form takes no push
     * token.
     */
    public RequestParams getUserLogin(String account, String password) {
        MSmartParameters params = getBaseParams(generateCommand(Urls.command_login));
        params.put("appId", sdk.getAppId());
        params.put("clientType", sdk.getClientType());
        params.put("loginAccount", account);
        params.put("password", Util.encodeSHA256Ex(password));
        String MD5Password = EncodeAndDecodeUtils.getInstance().encodeMD5(password);
        params.put("iampwd", Util.encodePasswordAfterSHA256(EncodeAndDecodeUtils.getInstance().encodeMD5(MD5Password)));
        params.put("pushToken", "false");
        params.put("pushType", "1");
        params.put("src", sdk.getAppSrc());

        return getRequestParams(params);
    }

    /**
     * Same fields as getUserLogin(account, password), except that a non-empty pushToken replaces
     * "false".
     */
    public RequestParams getUserLoginWithPush(String account, String password, String pushToken) {
        MSmartParameters params = getBaseParams(generateCommand(Urls.command_login));
        params.put("appId", sdk.getAppId());
        params.put("clientType", sdk.getClientType());
        params.put("loginAccount", account);
        params.put("password", Util.encodeSHA256Ex(password));
        String MD5Password = EncodeAndDecodeUtils.getInstance().encodeMD5(password);
        params.put("iampwd", Util.encodePasswordAfterSHA256(EncodeAndDecodeUtils.getInstance().encodeMD5(MD5Password)));
        params.put("pushToken", TextUtils.isEmpty(pushToken) ? "false" : pushToken);
        params.put("pushType", "1");
        params.put("src", sdk.getAppSrc());

        return getRequestParams(params);
    }

    /**
     * Unlike getUserLogin, password goes straight to encodePasswordAfterSHA256 without
     * encodeSHA256Ex, and iampwd gets a single MD5 round here; iampwd is left out entirely when
     * empty.
     */
    public RequestParams getUserLoginWithPushToken(String account, String password, String iampwd, String pushToken) {
        MSmartParameters params = getBaseParams(generateCommand(Urls.command_login));
        params.put("appId", sdk.getAppId());
        params.put("clientType", sdk.getClientType());
        params.put("loginAccount", account);
        params.put("pushToken", TextUtils.isEmpty(pushToken) ? "false" : pushToken);
        params.put("pushType", "1");
        params.put("src", sdk.getAppSrc());
        params.put("password", Util.encodePasswordAfterSHA256(password));

        if (!TextUtils.isEmpty(iampwd)) {
            params.put("iampwd", Util.encodePasswordAfterSHA256(EncodeAndDecodeUtils.getInstance().encodeMD5(iampwd)));
        }
        return getRequestParams(params);
    }

    /**
     * Fields match getUserLoginWithPushToken; appInfo entries are put last, so an appInfo key such
     * as "appId" or "password" replaces the value set above.
     */
    public RequestParams getUserLoginWithAppInfo(String account, String password, String iampwd, String pushToken, Map<String, String> appInfo) {
        MSmartParameters params = getBaseParams(generateCommand(Urls.command_login));
        params.put("appId", sdk.getAppId());
        params.put("clientType", sdk.getClientType());
        params.put("loginAccount", account);
        params.put("pushToken", TextUtils.isEmpty(pushToken) ? "false" : pushToken);
        params.put("pushType", "1");
        params.put("src", sdk.getAppSrc());
        params.put("password", Util.encodePasswordAfterSHA256(password));

        if (!TextUtils.isEmpty(iampwd)) {
            params.put("iampwd", Util.encodePasswordAfterSHA256(EncodeAndDecodeUtils.getInstance().encodeMD5(iampwd)));
        }
        if (appInfo != null && appInfo.size() > 0) {
            for (Map.Entry<String, String> entry : appInfo.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
        return getRequestParams(params);
    }

    /**
     * The account goes out as "mobile" when RegularManager.checkMobileNumber accepts it, otherwise
     * as "email".
     */
    public RequestParams getUserLoginMidea(String account, String token) {
        MSmartParameters params = getBaseParams(generateCommand(Urls.command_login_midea));
        params.put("appId", sdk.getAppId());
        params.put("src", sdk.getAppSrc());
        params.put("clientType", sdk.getClientType());
        params.put("token", token);
        if (RegularManager.checkMobileNumber(account)) {
            params.put("mobile", account);
        } else {
            params.put("email", account);
        }
        return getRequestParams(params);
    }

    /**
     * Builds on getBaseParamsIn and, like every builder here that does, puts no appId or src
     * itself.
     */
    public RequestParams getUserLogout() {
        MSmartParameters params = getBaseParamsIn(generateCommand(Urls.command_logout));

        return getRequestParams(params);
    }

    /**
     * Registration sends password with plain encodeSHA256 and iampwd as MD5 of MD5, without the
     * encodePasswordAfterSHA256 step the logins add; nickname is left out when empty.
     */
    public RequestParams getUserMobileRegister(String mobile, String verifyCode, String nickName, String password) {
        MSmartParameters params = getBaseParams(generateCommand(Urls.command_register_mobile));
        params.put("appId", sdk.getAppId());
        params.put("appSrc", sdk.getAppSrc());
        params.put("mobile", mobile);
        params.put("verifyCode", verifyCode);
        if (!TextUtils.isEmpty(nickName)) {
            params.put("nickname", nickName);
        }
        params.put("password", Util.encodeSHA256(password));
        String MD5Password = EncodeAndDecodeUtils.getInstance().encodeMD5(password);
        params.put("iampwd", EncodeAndDecodeUtils.getInstance().encodeMD5(MD5Password));

        return getRequestParams(params);
    }

    public RequestParams getUserEmailRegister(String email, String username, String password) {
        MSmartParameters params = getBaseParams(generateCommand(Urls.command_register_email));
        params.put("appId", sdk.getAppId());
        params.put("appSrc", sdk.getAppSrc());
        params.put("email", email);
        params.put("nickname", username);
        params.put("password", Util.encodeSHA256(password));
        String MD5Password = EncodeAndDecodeUtils.getInstance().encodeMD5(password);
        params.put("iampwd", EncodeAndDecodeUtils.getInstance().encodeMD5(MD5Password));

        return getRequestParams(params);
    }

    /**
     * userId becomes "mobile" or "email" by the same check as getUserLoginMidea(account, token).
     */
    public RequestParams getUserMobileRegisterMidea(
            String userId, String password, String userName, String token) {
        MSmartParameters params = getBaseParams(generateCommand(Urls.command_register_mobile_midea));
        params.put("appId", sdk.getAppId());
        params.put("src", sdk.getAppSrc());
        params.put("password", Util.encodeSHA256(password));
        params.put("nickname", userName);
        params.put("token", token);

        if (RegularManager.checkMobileNumber(userId)) {
            params.put("mobile", userId);
        } else {
            params.put("email", userId);
        }
        String MD5Password = EncodeAndDecodeUtils.getInstance().encodeMD5(password);
        params.put("iampwd", EncodeAndDecodeUtils.getInstance().encodeMD5(MD5Password));
        return getRequestParams(params);
    }

    public RequestParams getUserInfo() {
        MSmartParameters params = getBaseParamsIn(generateCommand(Urls.command_user_info_get));

        return getRequestParams(params);
    }

    /**
     * The email goes out under "loginAccount", not "email".
     */
    public RequestParams getResetEmailPwd(String email) {
        MSmartParameters params = getBaseParams(generateCommand(Urls.command_reset_email_pwd));
        params.put("appId", sdk.getAppId());
        params.put("src", sdk.getAppSrc());
        params.put("loginAccount", email);
        return getRequestParams(params);
    }

    public RequestParams getMobileVerify(String mobile, String verifyCode) {
        MSmartParameters params = getBaseParams(generateCommand(Urls.command_reset_mobile_verify));
        params.put("appId", sdk.getAppId());
        params.put("src", sdk.getAppSrc());
        params.put("mobile", mobile);
        params.put("verifyCode", verifyCode);
        return getRequestParams(params);
    }

    /**
     * password and iampwd follow the registration scheme: encodeSHA256 and double MD5.
     */
    public RequestParams getResetMobilePwd(String mobile, String resetId, String password) {
        MSmartParameters params = getBaseParams(generateCommand(Urls.command_reset_mobile_pwd));
        params.put("appId", sdk.getAppId());
        params.put("src", sdk.getAppSrc());
        params.put("mobile", mobile);
        params.put("resetId", resetId);
        params.put("password", Util.encodeSHA256(password));
        String MD5Password = EncodeAndDecodeUtils.getInstance().encodeMD5(password);
        params.put("iampwd", EncodeAndDecodeUtils.getInstance().encodeMD5(MD5Password));
        return getRequestParams(params);
    }

    /**
     * Both passwords go through encodeAES128Ex, while newIampwd is double MD5 passed to
     * encodeAES128 without the Ex variant; no iampwd is sent for the old password.
     */
    public RequestParams modifyPassword(String oldPassword, String newPassword) {
        MSmartParameters params = getBaseParamsIn(generateCommand(Urls.command_modify_password));
        params.put("oldPassword", Util.encodeAES128Ex(oldPassword));
        params.put("newPassword", Util.encodeAES128Ex(newPassword));

        String MD5Password = EncodeAndDecodeUtils.getInstance().encodeMD5(newPassword);
        params.put("newIampwd", Util.encodeAES128(EncodeAndDecodeUtils.getInstance().encodeMD5(
                MD5Password)));
        return getRequestParams(params);
    }

    public RequestParams searchUserByAccount(String loginAccount) {
        MSmartParameters params = getBaseParamsIn(generateCommand(Urls.command_get_userinfo_by_account));
        params.put("loginAccount", loginAccount);

        return getRequestParams(params);
    }

    /**
     * isOldAccount picks encodeAES128 over encodeAES128Ex for password only; iampwd uses
     * encodeAES128 of double MD5 whatever the flag.
     */
    public RequestParams modifyMobile(String password, String newMobile, String verifyCode,
                                      boolean isOldAccount) {
        MSmartParameters params = getBaseParamsIn(generateCommand(Urls.command_user_mobile_modify));
        if (isOldAccount) {
            params.put("password", Util.encodeAES128(password));
        } else {
            params.put("password", Util.encodeAES128Ex(password));
        }
        String MD5Password = EncodeAndDecodeUtils.getInstance().encodeMD5(password);
        params.put("iampwd", Util.encodeAES128(EncodeAndDecodeUtils.getInstance().encodeMD5(
                MD5Password)));

        params.put("newMobile", newMobile);
        params.put("verifyCode", verifyCode);

        return getRequestParams(params);
    }

    public RequestParams getFriendsList() {
        MSmartParameters params = getBaseParamsIn(generateCommand(Urls.command_user_friend_list_get));

        return getRequestParams(params);
    }

    public RequestParams addFriendRequest(String loginAccount) {
        MSmartParameters params = getBaseParamsIn(generateCommand(Urls.command_user_friend_add_send));
        params.put("loginAccount", loginAccount);

        return getRequestParams(params);
    }

    /**
     * accept is "1" for true and "0" for false.
     */
    public RequestParams addFriendResponse(String loginAccount, boolean isOk) {
        MSmartParameters params = getBaseParamsIn(generateCommand(Urls.command_user_friend_add_response));
        params.put("loginAccount", loginAccount);
        if (isOk) {
            params.put("accept", "1");
        } else {
            params.put("accept", "0");
        }
        return getRequestParams(params);
    }

    /**
     * The list must hold at least one id: an empty list makes substring(0, -1) throw
     * StringIndexOutOfBoundsException.
     */
    public RequestParams getShareUserList(List<String> applianceIds) {
        MSmartParameters params = getBaseParamsIn(generateCommand(Urls.command_appliance_share_user_list));
        String applianceIdss = "";
        for (String s : applianceIds) {
            applianceIdss = applianceIdss + s + ",";
        }
        // Cuts the trailing comma of the join: ["a", "b"] builds "a,b," and sends "a,b".
        applianceIdss = applianceIdss.substring(0, applianceIdss.length() - 1);
        params.put("applianceIds", applianceIdss);

        return getRequestParams(params);
    }

    public RequestParams uploadUserAvatar(File bitmap) {
        MSmartParameters params = getBaseParamsIn(generateCommand(Urls.command_user_profile_pic_upload));
        // getRequestParams runs before the picture is added, so "pic" lives only on the returned
        // RequestParams, not in the MSmartParameters.
        RequestParams newParams = getRequestParams(params);
        try {
            newParams.put("pic", bitmap, "image/jpeg");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return newParams;
    }

    public RequestParams modifyUserInfo(String nickname, boolean isMale, String age, String addr, String phone, String slogan) {
        MSmartParameters params = getBaseParamsIn(generateCommand(Urls.command_user_info_modify));
        if (!TextUtils.isEmpty(nickname)) {
            params.put("nickname", nickname);
        }
        // sex is "1" for male and "2" otherwise; empty optional fields below are omitted rather
        // than sent blank.
        if (isMale) {
            params.put("sex", "1");
        } else {
            params.put("sex", "2");
        }
        if (!TextUtils.isEmpty(age))
            params.put("age", age);
        if (!TextUtils.isEmpty(addr))
            params.put("address", addr);
        if (!TextUtils.isEmpty(phone))
            params.put("phone", phone);
        if (!TextUtils.isEmpty(slogan))
            params.put("signature", slogan);
        return getRequestParams(params);
    }

    /**
     * pushType is always "1", the same constant the logins send.
     */
    public RequestParams updatePushToken(String pushToken) {
        MSmartParameters params = getBaseParamsIn(generateCommand(Urls.command_user_push_token_update));
        params.put("pushToken", pushToken);
        params.put("pushType", "1");

        return getRequestParams(params);
    }

    public RequestParams updateUserSession() {
        MSmartParameters params = getBaseParamsIn(generateCommand(Urls.command_user_session_update));

        return getRequestParams(params);
    }

    /**
     * src uses the int put, so it is sent as decimal text; userName is not sent as given but as
     * thirdUID, encrypted by eaesWithKey with the SDK app key.
     */
    public RequestParams thirdLogin(String accessToken, String userName, String nickName, int src, String pushToken) {
        MSmartParameters params = getBaseParams(generateCommand(Urls.command_user_third_login));
        params.put("src", src);
        params.put("tAccessToken", accessToken);
        params.put("thirdNickName", nickName);
        params.put("appId", sdk.getAppId());
        params.put("clientType", sdk.getClientType());

        String appKey = MSmartSDK.getInstance().getAppKey();
        params.put("thirdUID", EncodeAndDecodeUtils.getInstance().eaesWithKey(userName, appKey));
        // Unlike the password logins, a missing pushToken is left out instead of sent as "false".
        if (!TextUtils.isEmpty(pushToken)) {
            params.put("pushToken", pushToken);
        }

        return getRequestParams(params);
    }

    /**
     * Same fields as thirdLogin; appInfo goes in last and can replace any of them.
     */
    public RequestParams thirdLoginWithAppInfo(String accessToken, String userName, String nickName, int src, String pushToken, Map<String, String> appInfo) {
        MSmartParameters params = getBaseParams(generateCommand(Urls.command_user_third_login));
        params.put("src", src);
        params.put("tAccessToken", accessToken);
        params.put("thirdNickName", nickName);
        params.put("appId", sdk.getAppId());
        params.put("clientType", sdk.getClientType());

        String appKey = MSmartSDK.getInstance().getAppKey();
        params.put("thirdUID", EncodeAndDecodeUtils.getInstance().eaesWithKey(userName, appKey));
        if (!TextUtils.isEmpty(pushToken)) {
            params.put("pushToken", pushToken);
        }
        if (appInfo != null && appInfo.size() > 0) {
            for (Map.Entry<String, String> entry : appInfo.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
        return getRequestParams(params);
    }

    /**
     * Built on getBaseParamsIn, and the account is always sent as "mobile", with no email check.
     */
    public RequestParams getCode(String account, String token) {
        MSmartParameters params = getBaseParamsIn(generateCommand(Urls.command_user_get_code));
        params.put("mobile", account);
        params.put("token", token);

        return getRequestParams(params);
    }

    /**
     * Delegates, so it sends exactly what getUserLoginWithPush sends.
     */
    public RequestParams getUserLogin(String account, String password, String pushToken) {
        return getUserLoginWithPush(account, password, pushToken);
    }

    /**
     * Uses command_login_mobile_v2 and adds the caller's token next to the putPassword pair.
     */
    public RequestParams getLoginWithToken(String account, String password, String token) {
        MSmartParameters params = getBaseParams(generateCommand(Urls.command_login_mobile_v2));
        params.put("appId", sdk.getAppId());
        params.put("clientType", sdk.getClientType());
        params.put("loginAccount", account);
        putPassword(params, password);
        params.put("token", token);
        params.put("src", sdk.getAppSrc());

        return getRequestParams(params);
    }

    /**
     * A different command from the two-argument getUserLoginMidea; type is always sent, price only
     * when non-empty.
     */
    public RequestParams getUserLoginMidea(String account, String type, String price, String password) {
        MSmartParameters params = getBaseParams(generateCommand(Urls.command_midea_login));
        params.put("appId", sdk.getAppId());
        params.put("clientType", sdk.getClientType());
        params.put("src", sdk.getAppSrc());
        params.put("loginAccount", account);
        params.put("type", type);
        if (!TextUtils.isEmpty(price)) {
            params.put("price", price);
        }
        putPassword(params, password);
        return getRequestParams(params);
    }

    /**
     * idsId is optional; appInfo is added after putPassword, so it can replace password or iampwd.
     */
    public RequestParams getLoginWID(String account, String idsId, String username, String password, Map<String, String> appInfo) {
        MSmartParameters params = getBaseParams(generateCommand(Urls.command_login_idsv2));
        params.put("appId", sdk.getAppId());
        params.put("clientType", sdk.getClientType());
        params.put("src", sdk.getAppSrc());
        params.put("loginAccount", account);
        if (!TextUtils.isEmpty(idsId)) {
            params.put("idsId", idsId);
        }
        params.put("username", username);
        putPassword(params, password);
        putAppInfo(params, appInfo);
        return getRequestParams(params);
    }

    /**
     * deviceId and skipSign are sent unchanged next to the putPassword pair.
     */
    public RequestParams getUserMideaLogin(String account, String password, String deviceId, String skipSign) {
        MSmartParameters params = getBaseParams(generateCommand(Urls.command_register_login_midea));
        params.put("appId", sdk.getAppId());
        params.put("clientType", sdk.getClientType());
        params.put("src", sdk.getAppSrc());
        params.put("loginAccount", account);
        putPassword(params, password);
        params.put("deviceId", deviceId);
        params.put("skipSign", skipSign);
        return getRequestParams(params);
    }

    /**
     * This overload takes (price, idsId) while getThirdPartyLogin and getLoginQQ take (idsId,
     * price); the call reorders them, so keep both orders in mind when editing either signature.
     */
    public RequestParams getUserLoginByQQ(String openId, String accessToken, String price, String idsId) {
        return getThirdPartyLogin(Urls.command_login_QQ, openId, accessToken, idsId, price, null);
    }

    public RequestParams getLoginQQ(String openId, String accessToken, String idsId, String price, Map<String, String> appInfo) {
        return getThirdPartyLogin(Urls.command_login_QQ, openId, accessToken, idsId, price, appInfo);
    }

    public RequestParams getUserLoginByWeChat(String openId, String accessToken, String price, String idsId) {
        return getThirdPartyLogin(Urls.command_login_WeChat, openId, accessToken, idsId, price, null);
    }

    public RequestParams getLoginWeChat(String openId, String accessToken, String idsId, String price, Map<String, String> appInfo) {
        return getThirdPartyLogin(Urls.command_login_WeChat, openId, accessToken, idsId, price, appInfo);
    }

    /**
     * The three-argument overload goes to the register-and-login command instead of
     * command_login_QQ.
     */
    public RequestParams getLoginQQ(String identityCode, String token, String pushToken) {
        return getThirdPartyRegisterLogin(Urls.command_register_login_QQ, identityCode, token, pushToken);
    }

    public RequestParams getLoginWeChat(String identityCode, String token, String pushToken) {
        return getThirdPartyRegisterLogin(Urls.command_register_login_WeChat, identityCode, token, pushToken);
    }

    /**
     * Shared body of the QQ and WeChat logins; only the command differs. idsId and price are sent
     * only when non-empty, and a null appInfo adds nothing.
     */
    private RequestParams getThirdPartyLogin(String command, String openId, String accessToken, String idsId, String price, Map<String, String> appInfo) {
        MSmartParameters params = getBaseParams(generateCommand(command));
        params.put("appId", sdk.getAppId());
        params.put("clientType", sdk.getClientType());
        params.put("src", sdk.getAppSrc());
        params.put("openId", openId);
        params.put("accessToken", accessToken);
        if (!TextUtils.isEmpty(idsId)) {
            params.put("idsId", idsId);
        }
        if (!TextUtils.isEmpty(price)) {
            params.put("price", price);
        }
        putAppInfo(params, appInfo);
        return getRequestParams(params);
    }

    /**
     * identityCode goes out as "openId" and token as "accessToken", the field names
     * getThirdPartyLogin uses; a missing pushToken is sent as "false".
     */
    private RequestParams getThirdPartyRegisterLogin(String command, String identityCode, String token, String pushToken) {
        MSmartParameters params = getBaseParams(generateCommand(command));
        params.put("appId", sdk.getAppId());
        params.put("clientType", sdk.getClientType());
        params.put("src", sdk.getAppSrc());
        params.put("openId", identityCode);
        params.put("accessToken", token);
        params.put("pushToken", TextUtils.isEmpty(pushToken) ? "false" : pushToken);
        params.put("pushType", "1");
        return getRequestParams(params);
    }

    public RequestParams checkVerifyCode(String mobile, String verifyCode) {
        MSmartParameters params = getBaseParams(generateCommand(Urls.command_check_mobile_verifycode));
        params.put("appId", sdk.getAppId());
        params.put("src", sdk.getAppSrc());
        params.put("mobile", mobile);
        params.put("verifyCode", verifyCode);
        return getRequestParams(params);
    }

    /**
     * Checks the verify code on the calling (worker) thread; null when the server gave no
     * readable reply. A server error comes back as the reply with its errorCode.
     */
    public BaseResult<Map<String, Object>> checkMobileVerifyCodeSync(String mobile, String verifyCode) {
        // A one-element array lets the anonymous handler store the result, since a local it
        // captures must be effectively final; this works because SyncClient's callbacks have
        // already run when post returns.
        final BaseResult[] reply = new BaseResult[1];
        SyncClient.post(Urls.command_check_mobile_verifycode, checkVerifyCode(mobile, verifyCode), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // Gson fills the data map with its default object mapping, so JSON numbers in
                    // it arrive as Double, e.g. 5 becomes 5.0.
                    reply[0] = new Gson().fromJson(responseString, new TypeToken<BaseResult<Map<String, Object>>>() {
                    }.getType());
                } catch (JsonParseException e) {
                    LogUtils.e("UserRequest", "check verify code reply unreadable : " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed HTTP call leaves reply[0] null; the status code and body are not kept.
                LogUtils.e("UserRequest", "check verify code failed : " + throwable);
            }
        });
        return reply[0];
    }

    /**
     * Verify code and new password go in one call; password and iampwd use the registration
     * scheme, not the login one.
     */
    public RequestParams resetPhonePwd(String mobile, String verifyCode, String newPassword) {
        MSmartParameters params = getBaseParams(generateCommand(Urls.command_reset_phone_pwd));
        params.put("appId", sdk.getAppId());
        params.put("src", sdk.getAppSrc());
        params.put("mobile", mobile);
        params.put("verifyCode", verifyCode);
        params.put("password", Util.encodeSHA256(newPassword));
        String MD5Password = EncodeAndDecodeUtils.getInstance().encodeMD5(newPassword);
        params.put("iampwd", EncodeAndDecodeUtils.getInstance().encodeMD5(MD5Password));
        return getRequestParams(params);
    }

    /**
     * Token-based reset under a different command; hashing matches resetPhonePwd.
     */
    public RequestParams getResetMobilePwd(String newPassword, String userToken) {
        MSmartParameters params = getBaseParams(generateCommand(Urls.command_reset_pwd_mobile_midea));
        params.put("appId", sdk.getAppId());
        params.put("src", sdk.getAppSrc());
        params.put("token", userToken);
        params.put("password", Util.encodeSHA256(newPassword));
        String MD5Password = EncodeAndDecodeUtils.getInstance().encodeMD5(newPassword);
        params.put("iampwd", EncodeAndDecodeUtils.getInstance().encodeMD5(MD5Password));
        return getRequestParams(params);
    }

    // password and iampwd as getUserLogin sends them
    private void putPassword(MSmartParameters params, String password) {
        params.put("password", Util.encodeSHA256Ex(password));
        String MD5Password = EncodeAndDecodeUtils.getInstance().encodeMD5(password);
        params.put("iampwd", Util.encodePasswordAfterSHA256(EncodeAndDecodeUtils.getInstance().encodeMD5(MD5Password)));
    }

    /**
     * Null or empty appInfo adds nothing; each entry overwrites a field of the same name already
     * in params.
     */
    private void putAppInfo(MSmartParameters params, Map<String, String> appInfo) {
        if (appInfo != null && appInfo.size() > 0) {
            for (Map.Entry<String, String> entry : appInfo.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
    }
}
