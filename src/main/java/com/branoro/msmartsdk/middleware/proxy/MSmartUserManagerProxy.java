/*
 * Implements every MSmartUserManager call by forwarding it to one delegate, with its arguments in
 * the same order and the caller's own listener. The delegate is chosen by class name and loaded by
 * reflection when the proxy is built. Each callback method checks its listener first, then the
 * delegate. With no delegate it logs, answers onError with code 1001 and the message Code gives
 * for it, and never reaches the delegate. The two getters have no listener and return an empty
 * string instead. The delegate field is the only shared state: initialize writes it and every
 * other method reads it.
 */
package com.branoro.msmartsdk.middleware.proxy;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.utils.HelperReflect;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.ProxyHandler;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.user.MSmartUserManager;

import java.util.Map;

/**
 * Delegates to the user or family user manager implementation, loaded by reflection, and reports
 * error 1001 while there is none. Nothing else initialises this proxy (logging in is what starts
 * the other managers), so it loads its delegate when it is made, after the SDK has its context.
 */
public class MSmartUserManagerProxy implements MSmartUserManager {

    /**
     * The one delegate for every call, written only by initialize.
     */
    private MSmartUserManager userManager;

    /**
     * Loads the delegate straight away, so building a proxy depends on the reflective load
     * succeeding. Any exception from initialize leaves the constructor, and no proxy is returned.
     */
    public MSmartUserManagerProxy() {
        initialize();
    }

    /**
     * Chooses the family or user implementation from BuildConfig.isFamilyType; a failed load throws
     * NullPointerException, as in the device proxy.
     */
    public void initialize() {
        // Both class names are fixed at build time, and each call tries exactly one of them.
        String name = BuildConfig.isFamilyType
                ? "com.branoro.msmartsdk.middleware.user.family.MSmartFamilyUserManagerImpl"
                : "com.branoro.msmartsdk.middleware.user.user.MSmartUserUserManagerImpl";
        // HelperReflect.getObject returns an object for the class name, ProxyHandler.bind wraps
        // it, and the result is cast. If that result does not implement MSmartUserManager, the
        // cast throws ClassCastException here, before the null check. The field then keeps its
        // previous value, because the assignment never happens.
        userManager = (MSmartUserManager) new ProxyHandler().bind(HelperReflect.getObject(name));
        // The null result is stored before it is rejected. After a later initialize call fails
        // this way, the field stays null and every method below takes its 1001 branch instead of
        // throwing.
        if (userManager == null) {
            throw new NullPointerException("reflect MSmartUserManager failed !");
        }
    }

    @Override
    public void registerSDKWithAccount(String account, String password, String extraInfo, String token, MSmartListener listener) {
        // The listener is checked before the delegate because the 1001 branch reports through
        // listener.onError and needs a listener to call.
        Util.notNull(listener, "callBack should not be null!");
        if (userManager == null) {
            // Logs under this class's simple name with the same message that is then passed to
            // onError, so the log and the callback agree. The return keeps the delegate call from
            // running.
            LogUtils.e(MSmartUserManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        // Past this point the proxy never calls the listener itself; the whole outcome belongs to
        // the delegate.
        userManager.registerSDKWithAccount(account, password, extraInfo, token, listener);
    }

    @Override
    public void loginSDKWithAccount(String account, String password, String token, MSmartListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (userManager == null) {
            LogUtils.e(MSmartUserManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        userManager.loginSDKWithAccount(account, password, token, listener);
    }

    /**
     * Takes the same four strings as loginSDKWithAccount but calls a different delegate method.
     * The proxy does not map one onto the other.
     */
    @Override
    public void loginWithAccountAndPushToken(String account, String password, String token, MSmartListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (userManager == null) {
            LogUtils.e(MSmartUserManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        userManager.loginWithAccountAndPushToken(account, password, token, listener);
    }

    /**
     * Only account and password reach the delegate here; there is no token or extra info.
     */
    @Override
    public void loginWithAccount(String account, String password, MSmartListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (userManager == null) {
            LogUtils.e(MSmartUserManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        userManager.loginWithAccount(account, password, listener);
    }

    /**
     * The three-string overload, with idsId in second place.
     */
    @Override
    public void loginWithMideaAccount(String account, String idsId, String password, MSmartListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (userManager == null) {
            LogUtils.e(MSmartUserManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        userManager.loginWithMideaAccount(account, idsId, password, listener);
    }

    /**
     * The four-string overload. Java picks an overload by the number of arguments, so adding or
     * dropping one argument changes the second string's meaning from idsId to type.
     */
    @Override
    public void loginWithMideaAccount(String account, String type, String price, String password, MSmartListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (userManager == null) {
            LogUtils.e(MSmartUserManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        userManager.loginWithMideaAccount(account, type, price, password, listener);
    }

    /**
     * Success arrives through MSmartMapListener as one map. The parameters map is handed over as
     * the same reference.
     */
    @Override
    public void loginWithAccountAndAppInfo(String account, String idsId, String password, Map<String, String> parameters, MSmartMapListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (userManager == null) {
            LogUtils.e(MSmartUserManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        userManager.loginWithAccountAndAppInfo(account, idsId, password, parameters, listener);
    }

    /**
     * Adds username between account and idsId. All arguments are Strings and are forwarded by
     * position, so the compiler cannot catch two of them swapped.
     */
    @Override
    public void loginWithAccountAndAppInfo(String account, String username, String idsId, String password, Map<String, String> parameters, MSmartMapListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (userManager == null) {
            LogUtils.e(MSmartUserManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        userManager.loginWithAccountAndAppInfo(account, username, idsId, password, parameters, listener);
    }

    @Override
    public void getVerifyCodeWithPhoneNum(String mobileNumber, String verifyType, MSmartListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (userManager == null) {
            LogUtils.e(MSmartUserManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        userManager.getVerifyCodeWithPhoneNum(mobileNumber, verifyType, listener);
    }

    /**
     * Here parameters is a single String, unlike the Map taken by the AppInfo logins.
     */
    @Override
    public void registerWithPhoneNum(String mobileNumber, String password, String verifyCode, String parameters, MSmartListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (userManager == null) {
            LogUtils.e(MSmartUserManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        userManager.registerWithPhoneNum(mobileNumber, password, verifyCode, parameters, listener);
    }

    @Override
    public void registerWithEmail(String email, String password, String verifyCode, MSmartListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (userManager == null) {
            LogUtils.e(MSmartUserManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        userManager.registerWithEmail(email, password, verifyCode, listener);
    }

    /**
     * Goes through the same listener check and 1001 path as the logins; only the listener reaches
     * the delegate.
     */
    @Override
    public void logout(MSmartListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (userManager == null) {
            LogUtils.e(MSmartUserManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        userManager.logout(listener);
    }

    /**
     * There is no listener to notify, so without a delegate the 1001 message appears only in the
     * log. The caller gets an empty string from this branch, never null.
     */
    @Override
    public String getSessionId() {
        if (userManager == null) {
            LogUtils.e(MSmartUserManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            return "";
        }
        return userManager.getSessionId();
    }

    /**
     * Same empty-string fallback as getSessionId.
     */
    @Override
    public String getUserId() {
        if (userManager == null) {
            LogUtils.e(MSmartUserManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            return "";
        }
        return userManager.getUserId();
    }

    @Override
    public void resetEmailPwd(String email, MSmartListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (userManager == null) {
            LogUtils.e(MSmartUserManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        userManager.resetEmailPwd(email, listener);
    }

    @Override
    public void resetPhonePwd(String mobile, String verifyCode, String newPassword, MSmartListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (userManager == null) {
            LogUtils.e(MSmartUserManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        userManager.resetPhonePwd(mobile, verifyCode, newPassword, listener);
    }

    /**
     * Both passwords go to the delegate exactly as given; this proxy does no encoding or
     * comparison.
     */
    @Override
    public void modifyPassword(String oldPassword, String newPassword, MSmartListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (userManager == null) {
            LogUtils.e(MSmartUserManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        userManager.modifyPassword(oldPassword, newPassword, listener);
    }

    /**
     * Answers with one map through MSmartMapListener.
     */
    @Override
    public void searchUserByAccount(String account, MSmartMapListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (userManager == null) {
            LogUtils.e(MSmartUserManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        userManager.searchUserByAccount(account, listener);
    }

    /**
     * Same signature as modifyUserMobilePwdNoEncode; only the delegate method called differs.
     */
    @Override
    public void modifyUserMobile(String oldPassword, String newMobile, String verifyCode, MSmartListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (userManager == null) {
            LogUtils.e(MSmartUserManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        userManager.modifyUserMobile(oldPassword, newMobile, verifyCode, listener);
    }

    /**
     * The twin of modifyUserMobile. Calling one instead of the other still compiles, so check
     * which one is meant.
     */
    @Override
    public void modifyUserMobilePwdNoEncode(String oldPassword, String newMobile, String verifyCode, MSmartListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (userManager == null) {
            LogUtils.e(MSmartUserManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        userManager.modifyUserMobilePwdNoEncode(oldPassword, newMobile, verifyCode, listener);
    }

    /**
     * Four strings plus a map listener; loginQQWithAppInfo adds a parameters map before the
     * listener.
     */
    @Override
    public void loginQQ(String openId, String accessToken, String idsId, String price, MSmartMapListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (userManager == null) {
            LogUtils.e(MSmartUserManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        userManager.loginQQ(openId, accessToken, idsId, price, listener);
    }

    @Override
    public void loginQQWithAppInfo(String openId, String accessToken, String idsId, String price, Map<String, String> parameters, MSmartMapListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (userManager == null) {
            LogUtils.e(MSmartUserManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        userManager.loginQQWithAppInfo(openId, accessToken, idsId, price, parameters, listener);
    }

    /**
     * Mirrors loginQQ argument for argument, but calls the WeChat delegate method.
     */
    @Override
    public void loginWeChat(String openId, String accessToken, String idsId, String price, MSmartMapListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (userManager == null) {
            LogUtils.e(MSmartUserManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        userManager.loginWeChat(openId, accessToken, idsId, price, listener);
    }

    /**
     * Mirrors loginQQWithAppInfo; the parameters map is forwarded as the same reference.
     */
    @Override
    public void loginWeChatWithAppInfo(String openId, String accessToken, String idsId, String price, Map<String, String> parameters, MSmartMapListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (userManager == null) {
            LogUtils.e(MSmartUserManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        userManager.loginWeChatWithAppInfo(openId, accessToken, idsId, price, parameters, listener);
    }

    /**
     * Takes only a listener; whatever session the call uses is held by the delegate.
     */
    @Override
    public void updateUserSession(MSmartListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (userManager == null) {
            LogUtils.e(MSmartUserManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        userManager.updateUserSession(listener);
    }

    /**
     * A list listener, so success yields a list of maps rather than a single map.
     */
    @Override
    public void queryAppUpdateInfo(String appCode, String version, MSmartListListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (userManager == null) {
            LogUtils.e(MSmartUserManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        userManager.queryAppUpdateInfo(appCode, version, listener);
    }

    @Override
    public void queryThirdPluginUpdateInfo(String pluginId, MSmartListListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (userManager == null) {
            LogUtils.e(MSmartUserManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        userManager.queryThirdPluginUpdateInfo(pluginId, listener);
    }

    /**
     * Five strings forwarded by position, followed by a map listener.
     */
    @Override
    public void getAppInfo(String appId, String signature, String appVersionFrom, String deviceId, String appPlatform, MSmartMapListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (userManager == null) {
            LogUtils.e(MSmartUserManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        userManager.getAppInfo(appId, signature, appVersionFrom, deviceId, appPlatform, listener);
    }
}
