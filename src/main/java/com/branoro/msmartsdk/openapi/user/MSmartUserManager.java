/*
 * Account calls of the SDK. Every call except the two getters reports through a listener, and the
 * listener type sets the shape of a success. MSmartListener calls return nothing,
 * MSmartMapListener calls return one map, and MSmartListListener calls return a list of maps.
 * Errors always arrive through onError with a code and message.
 */
package com.branoro.msmartsdk.openapi.user;

import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;

import java.util.Map;

/**
 * Account calls of the SDK: sign-up, login, logout, passwords and account look-ups.
 */
public interface MSmartUserManager {

    void registerSDKWithAccount(String account, String password, String extraInfo, String token, MSmartListener listener);

    void loginSDKWithAccount(String account, String password, String token, MSmartListener listener);

    void loginWithAccountAndPushToken(String account, String password, String token, MSmartListener listener);

    void loginWithAccount(String account, String password, MSmartListener listener);

    /**
     * Overloaded with the method below. The number of strings picks the overload, so here the
     * second string is idsId.
     */
    void loginWithMideaAccount(String account, String idsId, String password, MSmartListener listener);

    /**
     * The four-string overload, whose second and third strings are type and price.
     */
    void loginWithMideaAccount(String account, String type, String price, String password, MSmartListener listener);

    void loginWithAccountAndAppInfo(String account, String idsId, String password, Map<String, String> parameters, MSmartMapListener listener);

    /**
     * Differs from the overload above only by username inserted after account.
     */
    void loginWithAccountAndAppInfo(String account, String username, String idsId, String password, Map<String, String> parameters, MSmartMapListener listener);

    void getVerifyCodeWithPhoneNum(String mobileNumber, String verifyType, MSmartListener listener);

    /**
     * parameters is a String here, not a Map.
     */
    void registerWithPhoneNum(String mobileNumber, String password, String verifyCode, String parameters, MSmartListener listener);

    void registerWithEmail(String email, String password, String verifyCode, MSmartListener listener);

    void logout(MSmartListener listener);

    /**
     * Returns at once, with no listener.
     */
    String getSessionId();

    /**
     * Also returns at once, with no listener.
     */
    String getUserId();

    void resetEmailPwd(String email, MSmartListener listener);

    void resetPhonePwd(String mobile, String verifyCode, String newPassword, MSmartListener listener);

    void modifyPassword(String oldPassword, String newPassword, MSmartListener listener);

    void searchUserByAccount(String account, MSmartMapListener listener);

    void modifyUserMobile(String oldPassword, String newMobile, String verifyCode, MSmartListener listener);

    /**
     * Identical in signature to modifyUserMobile; only the method name tells the two apart.
     */
    void modifyUserMobilePwdNoEncode(String oldPassword, String newMobile, String verifyCode, MSmartListener listener);

    void loginQQ(String openId, String accessToken, String idsId, String price, MSmartMapListener listener);

    /**
     * Adds a parameters map to loginQQ; the result still arrives as one map.
     */
    void loginQQWithAppInfo(String openId, String accessToken, String idsId, String price, Map<String, String> parameters, MSmartMapListener listener);

    void loginWeChat(String openId, String accessToken, String idsId, String price, MSmartMapListener listener);

    /**
     * Adds a parameters map to loginWeChat, just as loginQQWithAppInfo does for loginQQ.
     */
    void loginWeChatWithAppInfo(String openId, String accessToken, String idsId, String price, Map<String, String> parameters, MSmartMapListener listener);

    void updateUserSession(MSmartListener listener);

    /**
     * Results arrive as a list of maps.
     */
    void queryAppUpdateInfo(String appCode, String version, MSmartListListener listener);

    /**
     * Takes a single pluginId and returns a list of maps.
     */
    void queryThirdPluginUpdateInfo(String pluginId, MSmartListListener listener);

    void getAppInfo(String appId, String signature, String appVersionFrom, String deviceId, String appPlatform, MSmartMapListener listener);
}
