/*
 * Handles user accounts for the SDK: registration, several login flows, logout, password and
 * mobile changes, user lookup, session refresh and app update queries. Simple calls post through
 * AsyncClient and forward each callback to the listener. Login flows run in an AsyncTask that
 * posts through SyncClient and stores the returned user id, nickname, session id and access token
 * in shared preferences. Most then call updateData to rebuild the local family, member,
 * device-type and device tables. Only after both steps succeed does onPostExecute start the other
 * SDK managers through initManagers and report completion. Invalid input is rejected with code
 * 1002 before any request.
 */
package com.branoro.msmartsdk.middleware.user.family;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.common.content.DeviceTypeName;
import com.branoro.msmartsdk.common.content.User;
import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.content.manager.IUserDB;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataFamily;
import com.branoro.msmartsdk.common.datas.DataManager;
import com.branoro.msmartsdk.common.datas.DataManagerDevice;
import com.branoro.msmartsdk.common.datas.DataType;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.AsyncClient;
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.FamilyRequest;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.net.http.UserRequest;
import com.branoro.msmartsdk.common.net.http.models.AddHomeResult;
import com.branoro.msmartsdk.common.net.http.models.AppInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.AppUpdateCheckResult;
import com.branoro.msmartsdk.common.net.http.models.ApplianceHomeListGetResult;
import com.branoro.msmartsdk.common.net.http.models.ApplianceManagerGroupGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.HomeListGetResult;
import com.branoro.msmartsdk.common.net.http.models.HomeMemberGetResult;
import com.branoro.msmartsdk.common.net.http.models.UserInfoGetResult;
import com.branoro.msmartsdk.common.net.network.NetworkMonitor;
import com.branoro.msmartsdk.common.net.secsmarts.exception.SstException;
import com.branoro.msmartsdk.common.net.secsmarts.sst.SstInitFactory;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.RegularManager;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.middleware.proxy.MSmartCouponManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartDeviceManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartFamilyManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartPluginManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartServerManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartTransportManagerProxy;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.user.MSmartUserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Each instance reads the app context from the MSmartSDK singleton in its constructor and fails if
 * there is none, so it can only be created after the SDK has been given a context.
 */
public class MSmartFamilyUserManagerImpl implements MSmartUserManager {

    public static final String DEFAULT_PASSWORD = "123456";
    /**
     * SDK singleton captured once in the constructor; it supplies the app context and the other
     * managers, which initManagers casts to their proxy classes.
     */
    MSmartSDK sdk;

    /**
     * Application context used for every shared-preferences read and write; set by initialize and
     * non-null once construction has succeeded.
     */
    Context context;
    /**
     * Builds the request bodies for all user endpoints; a new instance replaces it whenever
     * initialize runs.
     */
    UserRequest userRequest;
    private FamilyRequest familyRequest;
    /**
     * Result slot shared by updateData and every callback it registers. updateData clears it on
     * entry, any failing callback overwrites it, and its final value is what updateData returns.
     * The login tasks declare their own field of the same name, which shadows this one inside
     * them.
     */
    private MSmartError error=null;
    /**
     * Counts the two parallel loads at the end of updateData, the type list and the appliance
     * list. Each of those callbacks counts down exactly once, on success or on failure, so the
     * wait ends even when a request fails.
     */
    private CountDownLatch loadLatch;
    /**
     * Bound to the main looper; updateData uses it to start its AsyncClient requests on the main
     * thread while the worker running updateData blocks on a latch.
     */
    private Handler handler;

    public MSmartFamilyUserManagerImpl() {
        sdk = MSmartSDK.getInstance();
        handler = new Handler(Looper.getMainLooper());
        // initialize throws NullPointerException when the SDK has no app context yet, so no
        // instance exists without a context.
        initialize();
    }

    /**
     * Re-reads the app context and rebuilds both request builders. Because it is public it can run
     * again later; that replaces userRequest and familyRequest but leaves handler and the shared
     * error slot as they were.
     */
    public void initialize() {
        context = sdk.getAppContext();
        if (null == context) {
            throw new NullPointerException("SDK is not initialized!");
        }
        userRequest = new UserRequest();
        familyRequest = new FamilyRequest();
    }

    // Starts the network monitoring, scanning and all SDK managers after a login
    void initManagers() {
        // WifiConnectivityManager is created only when its singleton is missing, so repeated
        // logins reuse the existing instance. The monitoring and scan below have no such check and
        // are started on every call.
        if (WifiConnectivityManager.getInstance() == null) {
            WifiConnectivityManager.create(context);
        }
        // Runs on the main thread when called from a login's onPostExecute, after the session id
        // was handed to the security layer and the local tables were refreshed.
        NetworkMonitor.getInstance().startMonitoring(context);
        BroadcastManager.getInstance().startScan();
        ((MSmartDeviceManagerProxy) sdk.getDeviceManager()).initialize();
        ((MSmartTransportManagerProxy) sdk.getTransportManager()).create();
        ((MSmartFamilyManagerProxy) sdk.getFamilyManager()).initialize();
        ((MSmartPluginManagerProxy) sdk.getPluginManager()).initialize();
        ((MSmartServerManagerProxy) sdk.getServerManager()).initialize();
        ((MSmartCouponManagerProxy) sdk.getCouponManager()).initialize();
        LogUtils.d("MSmartFamilyUserManagerImpl", " initialize manager success");
    }

    /**
     * Counterpart of the create call in initManagers; logout calls it whatever the server answers.
     */
    private void releaseTransportManager() {
        ((MSmartTransportManagerProxy) sdk.getTransportManager()).release();
    }

    /**
     * Passes the session id from a login response to the security layer's singleton. Callers pass
     * String.valueOf of a map value, so a response without sessionId hands over the text null
     * rather than a null reference.
     */
    static void setSstSessionId(String sessionId) {
        SstInitFactory.INSTANCE.setSessionId(sessionId);
    }

    // Hands the SN to device id mapping to the security layer on a worker thread
    private void initSNAndDeviceIdAsync(final ConcurrentHashMap deviceIds) {
        // Uses a new plain thread so the appliance-list callback in updateData does not wait for
        // the security layer. Nothing joins this thread, so loadLatch can be released before the
        // mapping has been stored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initSNAndDeviceId(deviceIds);
            }
        }).start();
    }

    /* Helpers of the task classes. */

    static IUserDB getUserDb() {
        // Shortcut to the user table owned by DBManager's singleton; the member refresh in
        // updateData reaches the same table through DBManager directly.
        return DBManager.getInstance().getUserDB();
    }

    /**
     * Any SstException is printed and dropped, so a failed hand-over never shows up in
     * updateData's result or in a login listener.
     */
    static void initSNAndDeviceId(ConcurrentHashMap deviceIds) {
        LogUtils.d("MSmartFamilyUserManagerImpl", "initSNAndDeviceId");
        try {
            SstInitFactory.INSTANCE.setSNAndDeviceId(deviceIds);
        } catch (SstException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void registerSDKWithAccount(String userName, String pwd, String securityCode, String deviceId, final MSmartListener listener) {
        Util.notNull(listener, "registerSDKWithAccount listener");
        // The single | evaluates both the mobile and the mail check every time, and the account
        // passes if either matches. Password format, account and a non-empty deviceId must all
        // hold; otherwise the listener gets 1002 at once and nothing is sent.
        boolean isAccountValid = RegularManager.checkMobileNumber(userName)
                | RegularManager.checkMailRegular(userName);
        if (RegularManager.checkPassword(pwd) && isAccountValid && !TextUtils.isEmpty(deviceId)) {

            // The body is typed as a plain BaseResult because only success or failure matters; the
            // error code and message from the client are passed to the listener unchanged.
            BaseJsonHttpResponseHandler<Void> handler = new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
            }.getType()) {

                @Override
                public void onSuccess(String rawJsonResponse, BaseResult response) {
                    listener.onComplete();
                }

                @Override
                public void onFailure(MSmartError perror) {
                    listener.onError(perror.getErrorCode(), perror.getErrorMsg());
                }
            };
            // The listener is only called from the handler above, never from this method on the
            // valid branch.
            AsyncClient.post(Urls.command_register_mobile_midea, userRequest.getUserMobileRegisterMidea(userName, pwd, securityCode, deviceId), handler);
        } else {
            listener.onError(1002, Code.getCodeMessage(1002));
        }
    }

    @Override
    public void loginSDKWithAccount(final String account, final String pwd, final String deviceId, final MSmartListener listener) {
        Util.notNull(listener, "loginSDKWithAccount listener");
        // Only the account and a non-empty deviceId are checked here. Unlike
        // registerSDKWithAccount the password format is not, so the password is left to the
        // server.
        boolean isAccountValid = RegularManager.checkMobileNumber(account)| RegularManager.checkMailRegular(account);
        if (isAccountValid && !TextUtils.isEmpty(deviceId)) {

            // Unlike the other login flows, this task does not call updateData, so the local
            // family and device tables are not refreshed before initManagers runs.
            new AsyncTask<Void, Void, Boolean>() {
                // Task-local error that shadows the manager's field. It is written by
                // loginHandler's onFailure on the worker thread and read in onPostExecute after
                // doInBackground has returned.
                MSmartError error;
                BaseJsonHttpResponseHandler<Map<String, Object>> loginHandler = new BaseJsonHttpResponseHandler<Map<String, Object>>(new TypeToken<BaseResult<Map<String, Object>>>() {
                }.getType()) {
                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult<Map<String, Object>> response) {
                        // userId is read through its string form, so it must print as a plain
                        // integer or parseLong throws on the worker thread. The password is stored
                        // as given, and updateUserSession later reads it back to log in again.
                        Map<String, Object> rspData = response.getResult();
                        long userId = Long.parseLong(String.valueOf(rspData.get("userId")));
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_ID, userId);
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_ACCOUNT, account);
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_PWD, pwd);
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_NICK_NAME, rspData.get("nickName"));
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_SESSION_ID, rspData.get("sessionId"));
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_ACCESS_TOKEN, rspData.get("accessToken"));
                        // Called after the preferences are written, so the security layer and
                        // getSessionId work from the same session value.
                        setSstSessionId(String.valueOf(rspData.get("sessionId")));
                        LogUtils.i("MSmartFamilyUserManagerImpl", "LOGIN_USER_ID: " + sdk.getUserManager().getUserId());
                    }

                    @Override
                    public void onFailure(MSmartError perror) {
                        error = perror;
                    }
                };

                @Override
                protected Boolean doInBackground(Void... params) {
                    error = null;
                    // The check in onPostExecute relies on SyncClient.post having called
                    // loginHandler before it returns. The third argument is deviceId;
                    // loginWithAccount sends an empty string in this slot and
                    // loginWithAccountAndPushToken sends its push token.
                    SyncClient.post(Urls.command_login, userRequest.getUserLogin(account, pwd, deviceId), loginHandler);
                    // The Boolean result is unused; success and failure are carried only by error.
                    return null;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    // onPostExecute runs on the main thread, so the managers are started there and
                    // the listener is called there on both outcomes.
                    if(error == null) {
                        initManagers();
                        listener.onComplete();
                    }else {
                        listener.onError(error.getErrorCode(), error.getErrorMsg());
                    }
                }
            }.execute();

        } else {
            listener.onError(1002, Code.getCodeMessage(1002));
        }
    }

    @Override
    public void loginWithAccountAndPushToken(final String account, final String password, final String pushToken, final MSmartListener listener) {
        Util.notNull(listener, "loginWithAccount listener");
        // Uses short-circuit || for the account. Unlike loginSDKWithAccount this flow also checks
        // the password format and needs no deviceId.
        boolean isAccountValid = RegularManager.checkMailRegular(account) || RegularManager.checkMobileNumber(account);
        if (!isAccountValid || !RegularManager.checkPassword(password)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        }else {
            new AsyncTask<Void, Void, Boolean>() {
                BaseJsonHttpResponseHandler<Map<String, Object>> loginHandler = new BaseJsonHttpResponseHandler<Map<String, Object>>(new TypeToken<BaseResult<Map<String, Object>>>() {
                }.getType()) {
                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult<Map<String, Object>> response) {
                        Map<String, Object> map = response.getResult();
                        long userId = Long.parseLong(String.valueOf(map.get("userId")));
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_ID, userId);
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_ACCOUNT, account);
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_PWD, password);
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_NICK_NAME, map.get("nickName"));
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_SESSION_ID, map.get("sessionId"));
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_ACCESS_TOKEN, map.get("accessToken"));
                        setSstSessionId(String.valueOf(map.get("sessionId")));
                        LogUtils.i("MSmartFamilyUserManagerImpl", "LOGIN_USER_ID: "+ sdk.getUserManager().getUserId());
                    }

                    @Override
                    public void onFailure(MSmartError perror) {
                        LogUtils.e("MSmartFamilyUserManagerImpl", "登录失败, 返回码: " + perror);
                        error = perror;
                    }
                };

                // Declared after loginHandler but still visible to it, because a field's scope is
                // the whole class body; the handler writes this field and not the manager's.
                MSmartError error;

                @Override
                protected Boolean doInBackground(Void... params) {
                    error = null;
                    // updateData runs only after a successful login, because it reads the user id
                    // that onSuccess has just stored. If any step inside it fails, its error
                    // replaces null and the managers are not started.
                    SyncClient.post(Urls.command_login, userRequest.getUserLogin(account, password, pushToken), loginHandler);
                    if (error == null) {
                        error = updateData();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    // initManagers runs only when both the login and the data refresh succeeded.
                    if(error == null) {
                        initManagers();
                        listener.onComplete();
                    }else {
                        listener.onError(error.getErrorCode(), error.getErrorMsg());
                    }
                }
            }.execute();
        }
    }


    @Override
    public void loginWithAccount(final String account, final String password, final MSmartListener listener) {
        Util.notNull(listener, "loginWithAccount listener");
        boolean isAccountValid = RegularManager.checkMailRegular(account) || RegularManager.checkMobileNumber(account);
        if (!isAccountValid || !RegularManager.checkPassword(password)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        }else {
            new AsyncTask<Void, Void, Boolean>() {
                BaseJsonHttpResponseHandler<Map<String, Object>> loginHandler = new BaseJsonHttpResponseHandler<Map<String, Object>>(new TypeToken<BaseResult<Map<String, Object>>>() {
                }.getType()) {
                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult<Map<String, Object>> response) {
                        Map<String, Object> map = response.getResult();
                        long userId = Long.parseLong(String.valueOf(map.get("userId")));
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_ID, userId);
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_ACCOUNT, account);
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_PWD, password);
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_NICK_NAME, map.get("nickName"));
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_SESSION_ID, map.get("sessionId"));
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_ACCESS_TOKEN, map.get("accessToken"));
                        setSstSessionId(String.valueOf(map.get("sessionId")));
                        LogUtils.i("MSmartFamilyUserManagerImpl", "LOGIN_USER_ID: "+ sdk.getUserManager().getUserId());
                    }

                    @Override
                    public void onFailure(MSmartError perror) {
                        LogUtils.e("MSmartFamilyUserManagerImpl", "登录失败, 返回码: " + perror);
                        error = perror;
                    }
                };

                MSmartError error;

                @Override
                protected Boolean doInBackground(Void... params) {
                    error = null;
                    // Sends an empty string in the third slot of getUserLogin. Otherwise this flow
                    // matches loginWithAccountAndPushToken step for step: login, then updateData,
                    // then initManagers on success.
                    SyncClient.post(Urls.command_login, userRequest.getUserLogin(account, password, ""), loginHandler);
                    if (error == null) {
                        error = updateData();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    if(error == null) {
                        initManagers();
                        listener.onComplete();
                    }else {
                        listener.onError(error.getErrorCode(), error.getErrorMsg());
                    }
                }
            }.execute();
        }
    }


    @Override
    public void loginWithMideaAccount(String account, String password, String skipSign,
                                      final MSmartListener listener) {
        // Delegates with a null deviceId, which is passed into the request builder unchanged.
        loginWithMideaAccount(account, password, null, skipSign, listener);
    }

    @Override
    public void loginWithMideaAccount(final String account, final String password, final String deviceId,
                                      final String skipSign, final MSmartListener listener) {
        Util.notNull(listener, "loginWithMideaAccount listener");
        boolean isAccountValid = RegularManager.checkMailRegular(account)
                || RegularManager.checkMobileNumber(account);
        // Only a non-empty password is required here, not checkPassword's format, so passwords the
        // other account logins reject can still be sent.
        if (!isAccountValid || TextUtils.isEmpty(password)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            new AsyncTask<Void, Void, Boolean>() {
                MSmartError error;
                BaseJsonHttpResponseHandler<Map<String, Object>> loginHandler = new BaseJsonHttpResponseHandler<Map<String, Object>>(
                        new TypeToken<BaseResult<Map<String, Object>>>() {
                        }.getType()) {
                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult<Map<String, Object>> response) {
                        Map<String, Object> map = response.getResult();
                        long userId = Long.parseLong(String.valueOf(map
                                .get("userId")));
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_ID, userId);
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_ACCOUNT, account);
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_PWD, password);
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_NICK_NAME, map
                                .get("nickName"));
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_SESSION_ID, map
                                .get("sessionId"));
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_ACCESS_TOKEN, map
                                .get("accessToken"));
                        setSstSessionId(String.valueOf(map.get("sessionId")));
                        LogUtils.i("MSmartFamilyUserManagerImpl", "LOGIN_USER_ID: "+ sdk.getUserManager().getUserId());
                    }

                    @Override
                    public void onFailure(MSmartError perror) {
                        LogUtils.e("MSmartFamilyUserManagerImpl", "登录失败, 返回码: " + perror);
                        error = perror;
                    }
                };

                @Override
                protected Boolean doInBackground(Void... params) {
                    error = null;
                    // Uses the register-and-login endpoint and its request builder instead of
                    // command_login. The response is handled in the same way: identity fields are
                    // stored, updateData runs, and initManagers follows in onPostExecute on
                    // success.
                    SyncClient.post(Urls.command_register_login_midea, userRequest
                            .getUserMideaLogin(account, password, deviceId, skipSign), loginHandler);
                    if (null == error) {
                        error = updateData();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    if (null == error) {
                        initManagers();
                        listener.onComplete();
                    } else {
                        listener.onError(error.getErrorCode(), error.getErrorMsg());
                    }

                }
            }.execute();

        }
    }

    @Override
    public void loginWithAccountAndAppInfo(String account, String password, String skipSign,
                                           Map<String, String> deviceInfo,
                                           MSmartMapListener listener) {
        // Delegates with a null deviceId.
        loginWithAccountAndAppInfo(account, password, null, skipSign, deviceInfo, listener);
    }

    @Override
    public void loginWithAccountAndAppInfo(final String account, final String password, final String deviceId,
                                           final String skipSign, Map<String, String> deviceInfo,
                                           final MSmartMapListener listener) {
        Util.notNull(listener, "loginWithAccountAndAppInfo listener");
        boolean isAccountValid = RegularManager.checkMailRegular(account)
                || RegularManager.checkMobileNumber(account);
        if (!isAccountValid || TextUtils.isEmpty(password)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            new AsyncTask<Void, Void, Boolean>() {
                MSmartError error;
                // Holds the raw login result map so that onPostExecute can hand it to the map
                // listener; it stays null when the login fails, but then onError is called
                // instead.
                Map<String, Object> resultMap;

                BaseJsonHttpResponseHandler<Map<String, Object>> loginHandler = new BaseJsonHttpResponseHandler<Map<String, Object>>(
                        new TypeToken<BaseResult<Map<String, Object>>>() {
                        }.getType()) {
                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult<Map<String, Object>> response) {
                        Map<String, Object> map = response.getResult();
                        resultMap = map;
                        long userId = Long.parseLong(String.valueOf(map
                                .get("userId")));
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_ID, userId);
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_ACCOUNT, account);
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_PWD, password);
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_NICK_NAME, map
                                .get("nickName"));
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_SESSION_ID, map
                                .get("sessionId"));
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_ACCESS_TOKEN, map
                                .get("accessToken"));
                        setSstSessionId(String.valueOf(map.get("sessionId")));
                        LogUtils.i("MSmartFamilyUserManagerImpl", "LOGIN_USER_ID: "+ sdk.getUserManager().getUserId());
                    }

                    @Override
                    public void onFailure(MSmartError perror) {
                        LogUtils.e("MSmartFamilyUserManagerImpl", "登录失败, 返回码: " + perror);
                        error = perror;
                    }
                };

                @Override
                protected Boolean doInBackground(Void... params) {
                    error = null;
                    // Same endpoint and builder as loginWithMideaAccount; only the listener type
                    // and the result map handed back differ in the steps shown.
                    SyncClient.post(Urls.command_register_login_midea, userRequest
                            .getUserMideaLogin(account, password, deviceId, skipSign), loginHandler);
                    if (null == error) {
                        error = updateData();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    if (null == error) {
                        initManagers();
                        // Hands the caller the same response map whose userId, nickName, sessionId
                        // and accessToken were stored above.
                        listener.onComplete(resultMap);
                    } else {
                        listener.onError(error.getErrorCode(), error.getErrorMsg());
                    }

                }
            }.execute();

        }
    }

    @Override
    public void getVerifyCodeWithPhoneNum(String phoneNum, String name, final MSmartListener listener) {
        Util.notNull(listener, "getVerifyCodeWithPhoneNum listener");
        // Only a mobile number is accepted, and name must be non-empty; both go to getVerifyCode
        // unchanged.
        if (!RegularManager.checkMobileNumber(phoneNum) || TextUtils.isEmpty(name)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            BaseJsonHttpResponseHandler<Void> handler = new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
            }.getType()) {

                @Override
                public void onSuccess(String rawJsonResponse, BaseResult response) {
                    listener.onComplete();
                }

                @Override
                public void onFailure(MSmartError perror) {
                    listener.onError(perror.getErrorCode(), perror.getErrorMsg());
                }

            };
            AsyncClient.post(Urls.command_get_mobile_verify, userRequest.getVerifyCode(phoneNum, name), handler);
        }
    }

    @Override
    public void registerWithPhoneNum(String phoneNum, String password, String verifyCode, String deviceId, final MSmartListener listener) {
        Util.notNull(listener, "registerWithPhoneNum listener");
        // deviceId is not checked here, unlike registerWithEmail and registerSDKWithAccount.
        // verifyCode only needs to be non-empty; whether it is correct is left to the server.
        if (RegularManager.checkMobileNumber(phoneNum) && !TextUtils.isEmpty(verifyCode)
                && RegularManager.checkPassword(password)) {
            BaseJsonHttpResponseHandler<Void> handler = new BaseJsonHttpResponseHandler<Void>(
                    new TypeToken<BaseResult>() {
                    }.getType()) {
                @Override
                public void onSuccess(String rawJsonResponse, BaseResult response) {
                    listener.onComplete();
                }

                @Override
                public void onFailure(MSmartError perror) {
                    listener.onError(perror.getErrorCode(), perror.getErrorMsg());
                }

            };
            AsyncClient.post(Urls.command_register_mobile, userRequest.getUserMobileRegister(phoneNum, verifyCode, deviceId, password), handler);

        } else {
            listener.onError(1002, Code.getCodeMessage(1002));
        }
    }

    @Override
    public void registerWithEmail(String email, final String password, String deviceId, final MSmartListener listener) {
        Util.notNull(listener, "registerWithEmail listener");
        // Mail format, password format and a non-empty deviceId are all required before the
        // request is built.
        if (RegularManager.checkMailRegular(email) && RegularManager.checkPassword(password) && !TextUtils.isEmpty(deviceId)) {
            BaseJsonHttpResponseHandler<Void> handler = new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
            }.getType()) {

                @Override
                public void onSuccess(String rawJsonResponse, BaseResult response) {
                    listener.onComplete();
                }

                @Override
                public void onFailure(MSmartError perror) {
                    LogUtils.e("MSmartFamilyUserManagerImpl", "registerWithEmail failed : " + perror.toString());
                    listener.onError(perror.getErrorCode(), perror.getErrorMsg());
                }

            };
            AsyncClient.post(Urls.command_register_email, userRequest.getUserEmailRegister(email, deviceId, password), handler);
        } else {
            listener.onError(1002, Code.getCodeMessage(1002));
        }
    }

    @Override
    public void logout(final MSmartListener listener) {
        Util.notNull(listener, "logout listener");
        // Both outcomes release the transport manager and call onComplete, so a failed logout
        // request still tears down the local transport and the listener never sees onError from
        // this method. The stored session values in shared preferences are not cleared here.
        BaseJsonHttpResponseHandler<Void> handler = new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
        }.getType()) {

            @Override
            public void onSuccess(String rawJsonResponse, BaseResult response) {
                releaseTransportManager();
                listener.onComplete();
            }

            @Override
            public void onFailure(MSmartError perror) {
                releaseTransportManager();
                listener.onComplete();
            }
        };
        AsyncClient.post(Urls.command_logout, userRequest.getUserLogout(), handler);
    }


    // Blocks until families, members, device types and devices are refreshed; must not run on the main thread
    public MSmartError updateData() {
        // Cleared first because callbacks of an earlier run may have left a value, and the method
        // returns whatever is in the slot at the end.
        error=null;
        // Reads the user id stored by the login handler. With no stored id the default 0L is used,
        // and the families of user 0 are cleared and queried.
        long userId = (Long) SharedPreferencesUtils.getParam(context, Const.SP_KEY_USER_ID, 0L);
        List<DataFamily> families = DBManager.getInstance().getFamilyDB().queryAllFamilies(userId);
        // Every locally stored family of this user is deleted before the server is asked, so the
        // tables are rebuilt from its answer; if the request below fails, the local families stay
        // deleted.
        for (DataFamily family : families) {
            DBManager.getInstance().getFamilyDB().deleteFamily(family.getFamilyId());
        }
        // familiesList is the working list for all later steps; queryFamilies only collects the
        // server's answer so that an empty answer can be told apart from a filled one.
        final List<DataFamily> familiesList = new ArrayList<>();
        final List<DataFamily> queryFamilies = new ArrayList<>();
        //1、get update family list
        // 家庭组列表查询
        //同步获取家庭信息
        SyncClient.post(Urls.command_get_homegroup_list, familyRequest.getFamilyList(),
                new BaseJsonHttpResponseHandler<HomeListGetResult>(
                        new TypeToken<BaseResult<HomeListGetResult>>() {
                        }.getType()) {
                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult<HomeListGetResult> response) {
                        // Runs before SyncClient.post returns, so queryFamilies is already filled
                        // when it is checked below.
                        queryFamilies.addAll(response.getResult().getDataFamilyList());
                    }

                    @Override
                    public void onFailure(MSmartError perror) {
                        error = perror;
                    }
                });
        if(error==null) {
            // An account with no family on the server gets one created, named after the stored
            // nickname plus a fixed suffix, with empty description, address and coordinate. For
            // example, a nickname Ann with zero families yields one new family whose id and number
            // come from the add response.
            if(queryFamilies.size()==0){
                final DataFamily family = new DataFamily();
                family.setDescription("");
                family.setAddress("");
                family.setCoordinate("");
                family.setFamilyName((String) SharedPreferencesUtils.getParam(context, Const.SP_KEY_USER_NICK_NAME, "") + "的家");
                SyncClient.post(Urls.command_add_homegroup, familyRequest.addFamily(family.getFamilyName(), family.getDescription(), family.getAddress(), family.getCoordinate()),
                        new BaseJsonHttpResponseHandler<AddHomeResult>(
                                new TypeToken<BaseResult<AddHomeResult>>() {
                                }.getType()) {
                            @Override
                            public void onSuccess(String rawJsonResponse, BaseResult<AddHomeResult> response) {
                                // The server-assigned id and number are copied into the local
                                // object before it joins familiesList; on failure the list stays
                                // empty and error is set.
                                family.setFamilyId(response.getResult().getHomeId());
                                family.setFamilyNumber(response.getResult().getNumber());
                                familiesList.add(family);
                            }

                            @Override
                            public void onFailure(MSmartError perror) {
                                LogUtils.e("MSmartFamilyUserManagerImpl", "add home failed : code = " + perror.getErrorCode() + "   msg = " + perror.getErrorMsg());
                                error = perror;
                            }
                        });
            }else{
                familiesList.addAll(queryFamilies);
            }

            // If none of the families is marked default, the first one is made default on the
            // server. For server families A and B, neither default, A is sent to the set-default
            // endpoint and is marked default locally only when that call succeeds.
            boolean hasDefaultFamily = false;
            for (DataFamily family : familiesList) {
                if (family.isDefaultFamily()) {
                    hasDefaultFamily = true;
                    break;
                }
            }
            if (!hasDefaultFamily) {
                // familiesList can only be empty here when the server returned no family and the
                // add request failed, in which case error is already set and is returned just
                // below.
                if (familiesList.size() > 0) {
                    final DataFamily dataFamily = familiesList.get(0);
                    SyncClient.post(Urls.command_set_default_homegroup, familyRequest.setDefaultFamily(String.valueOf(dataFamily.getFamilyId())), new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                    }.getType()) {
                        @Override
                        public void onSuccess(String rawJsonResponse, BaseResult response) {
                            // Marking the local copy lets step 2 store this family as the current
                            // family without asking the server again.
                            familiesList.get(0).setIsDefaultFamily(true);
                        }

                        @Override
                        public void onFailure(MSmartError perror) {
                            LogUtils.e("MSmartFamilyUserManagerImpl", "set default home failed : code = " + perror.getErrorCode() + "  msg = " + perror.getErrorMsg());
                            error = perror;
                        }
                    });
                }
            }
            // Returns before any member request is sent if listing, adding or setting the default
            // family failed.
            if(error!=null){
                return error;
            }

            //2.get family member
            final CountDownLatch latch = new CountDownLatch(familiesList.size());
            // The latch above is sized to familiesList, and every member request counts down
            // exactly once on either outcome. For three families the count starts at 3 and the
            // await ends after the third callback.
            for (final DataFamily family : familiesList) {
                if (family.isDefaultFamily()) {
                    // Each family marked default is written as the current family; if the server
                    // marks several as default, the last one in the list wins.
                    SharedPreferencesUtils.setParam(context, Const.SP_KEY_CURRENT_FAMILY_ID, family.getFamilyId());
                    LogUtils.i("get current family id = " + SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(), Const.SP_KEY_CURRENT_FAMILY_ID, DataFamily.INVALID_FAMILY_ID));

                }

                // The request is started from the main looper, not from this thread. The worker
                // then waits on the latch, which is why updateData must run off the main thread:
                // the posted runnables could never run while the main thread sat in await.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AsyncClient.post(Urls.command_get_homegroup_member, familyRequest.getFamilyMemberList(String.valueOf(family.getFamilyId())),
                                new BaseJsonHttpResponseHandler<HomeMemberGetResult>(
                                        new TypeToken<BaseResult<HomeMemberGetResult>>() {
                                        }.getType()) {
                                    @Override
                                    public void onSuccess(String rawJsonResponse, BaseResult<HomeMemberGetResult> response) {
                                        List<HomeMemberGetResult.Container> container = response.getResult().getList();
                                        for (HomeMemberGetResult.Container item : container) {
                                            // Each member is stored as a user row with nickname,
                                            // email and mobile, the other fields empty. It is then
                                            // linked to the family with its role id and the
                                            // family's default flag.
                                            DBManager.getInstance().getUserDB().insertUser(new User(item.getUserId().longValue(), item.getNickname(), "", "", "", "", "", item.getEmail(), item.getMobile()));
                                            DBManager.getInstance().getFamilyDB().insertFamily(item.getUserId(), item.getRoleId(), family.getFamilyEntity(), family.isDefaultFamily());
                                        }
                                        latch.countDown();
                                    }

                                    @Override
                                    public void onFailure(MSmartError perror) {
                                        LogUtils.e("MSmartFamilyUserManagerImpl", "get home members failed : code =" + perror.getErrorCode() + "| msg = " + perror.getErrorMsg());
                                        // A failed member request still counts down. Its error
                                        // makes updateData return before the device steps; with
                                        // several failures, the error written last is returned.
                                        error = perror;
                                        latch.countDown();
                                    }

                                });
                    }
                });

            }
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (error != null) {
                return error;
            }
        }else {
            return error;
        }

        //3 更新所有支持的类型
        //4、更新所有子设备信息
        loadLatch = new CountDownLatch(2);
        // The type list and the appliance list are requested in parallel from the main thread.
        // loadLatch starts at 2, so the worker resumes once both callbacks have counted down.
        handler.post(new Runnable() {
            @Override
            public void run() {
                AsyncClient.post(Urls.command_appliance_manager_group_get, new DeviceRequest()
                                .getAllApplianceType(),
                        new BaseJsonHttpResponseHandler<ApplianceManagerGroupGetResult>(
                                new TypeToken<BaseResult<ApplianceManagerGroupGetResult>>() {
                                }
                                        .getType()) {
                            @Override
                            public void onSuccess(String rawJsonResponse,
                                                  BaseResult<ApplianceManagerGroupGetResult> response) {
                                // Every device type in the response is stored as a type-name row
                                // before the managers are processed.
                                List<DataType> dataTypeList = response.getResult().getDataTypeList();
                                for (DataType dataType : dataTypeList) {
                                    DBManager.getInstance().getDeviceDB().insertDeviceTypeName(dataType.getDeviceTypeEntity());
                                }


                                List<DataManager> managerList = response.getResult().getDataManagerList();
                                for (DataManager manager : managerList) {
                                    DBManager.getInstance().getManagerDB().insertManager(manager.getManagerEntity());
                                    // The manager whose id prints as 1 also gets a type-name row
                                    // built from the fixed hex string and that manager's two
                                    // names.
                                    if (String.valueOf(manager.getManagerId()).equals("1")) {
                                        DeviceTypeName type = new DeviceTypeName(null, Util.hexStringToByte("0x01"), manager.getManagerEntity().getManager_chs_name(), manager.getManagerEntity().getManager_eng_name());
                                        DBManager.getInstance().getDeviceDB().insertDeviceTypeName(type);
                                    }

                                }

                                // Manager-to-device links are stored after the managers
                                // themselves.
                                List<DataManagerDevice> list = response.getResult().getDataManagerDeviceList();
                                for (DataManagerDevice item : list) {
                                    DBManager.getInstance().getManagerDeviceDB().insertManagerDevice(item.getManagerDeviceEntity());
                                }
                                loadLatch.countDown();
                            }

                            @Override
                            public void onFailure(MSmartError perror) {
                                LogUtils.e("MSmartFamilyUserManagerImpl", "get type list failed : code = " + perror.getErrorCode() + "| msg = " + perror.getErrorMsg());
                                error = perror;
                                loadLatch.countDown();
                            }
                        });
            }
        });

        handler.post(new Runnable() {
            @Override
            public void run() {
                AsyncClient.post(Urls.command_appliance_home_list_get, new DeviceRequest()
                                .getAllApplianceList(),
                        new BaseJsonHttpResponseHandler<ApplianceHomeListGetResult>(
                                new TypeToken<BaseResult<ApplianceHomeListGetResult>>() {
                                }.getType()) {
                            @Override
                            public void onSuccess(String rawJsonResponse,
                                                  BaseResult<ApplianceHomeListGetResult> response) {
                                List<ApplianceHomeListGetResult.HomeContainer> list = response.getResult().getList();
                                // changedDeviceList collects, per home, the SN to device id pairs
                                // of devices stored locally before this refresh. deviceIds
                                // collects the same mapping for the devices the server returned.
                                List<Map<String, String>> changedDeviceList = new ArrayList<Map<String, String>>();
                                ConcurrentHashMap<String, String> deviceIds = new ConcurrentHashMap<String, String>();

                                for (ApplianceHomeListGetResult.HomeContainer homeInfo : list) {
                                    LogUtils.d("The homeId:" + homeInfo.getHomeId()
                                            + " ,HomeNumber: " + homeInfo.getHomeNumber());
                                    List<DataDevice> deviceList = DBManager.getInstance()
                                            .getDeviceDB().queryAllDevicesByFamilyId(homeInfo.getHomeId());
                                    List<String> snList = new ArrayList<String>();
                                    Map<String, String> snAndDeviceId = new HashMap<String, String>();
                                    // Only activated local devices are marked for deletion, so
                                    // devices not yet activated keep their local rows. Every local
                                    // device, activated or not, has its old id recorded.
                                    for (DataDevice device : deviceList) {
                                        if (device.isActivated()) {
                                            snList.add(device.getSN());
                                        }
                                        snAndDeviceId.put(device.getSN(), device.getDecDeviceId());
                                    }
                                    changedDeviceList.add(snAndDeviceId);
                                    // Deletes this home's activated local devices so that the
                                    // server's list below is inserted in their place.
                                    for (String sn : snList) {
                                        DBManager.getInstance().getDeviceDB()
                                                .deleteDevice(homeInfo.getHomeId(), sn);
                                    }
                                    List<DataDevice> deviceItemList = homeInfo.getDeviceList();
                                    for (DataDevice deviceItem : deviceItemList) {
                                        // Negative subtypes whose byte at index 1 of
                                        // Util.shortToByte is 0xFF are cut to their low 8 bits;
                                        // for example -1 (0xFFFF) becomes 255. Non-negative values
                                        // and other negative values are stored as received.
                                        if (deviceItem.getSubType() < 0) {
                                            byte[] byteSubType = Util.shortToByte(deviceItem.getSubType());
                                            if (byteSubType[1] == (byte) 0xFF ) {
                                                deviceItem.setSubType((short)(deviceItem.getSubType() & 0xFF));
                                            }
                                        }

                                        LogUtils.d("MSmartFamilyUserManagerImpl", "Device from server, HomeId:" + homeInfo.getHomeId() + " deviceId:" + deviceItem.getDecDeviceId() + ",sn:" + deviceItem.getSN());
                                        // The server's device id is recorded per SN for the
                                        // security layer; if a later home lists the same SN, its
                                        // entry overwrites the earlier one.
                                        deviceIds.put(deviceItem.getSN(), deviceItem.getDecDeviceId());
                                        DBManager.getInstance().getDeviceDB().insertDevice(homeInfo.getHomeId(), deviceItem.getDeviceEntity(), deviceItem.isActivated());

                                    }

                                }
                                LogUtils.i("MSmartFamilyUserManagerImpl", "current thread = " + Thread.currentThread());
                                // The security layer gets the mapping on its own thread, so this
                                // callback continues to the id updates without waiting for it.
                                initSNAndDeviceIdAsync(deviceIds);
                                // After all homes are inserted, each SN known locally before the
                                // refresh is passed to updateDeviceId together with the id
                                // recorded for it then.
                                for (Map<String, String> item : changedDeviceList) {
                                    for (Map.Entry<String, String> entry : item.entrySet()) {
                                        DBManager.getInstance().getDeviceDB()
                                                .updateDeviceId(entry.getKey(), entry.getValue());
                                    }
                                }

                                // Counts down only after the database writes, so updateData
                                // returns once the tables hold the new data; the security-layer
                                // thread may still be running.
                                loadLatch.countDown();

                            }

                            @Override
                            public void onFailure(MSmartError perror) {
                                LogUtils.e("MSmartFamilyUserManagerImpl", "get appliances list failed : code = " + perror.getErrorCode() + "| msg = " + perror.getErrorMsg());
                                // A failure of either parallel load sets error and still counts
                                // down; if both fail, the error written last is returned.
                                error = perror;
                                loadLatch.countDown();
                            }
                        });
            }
        });
        try {
            loadLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Null only when every step succeeded; the login tasks treat any non-null result as a
        // failed login.
        return error;
    }

    @Override
    public String getSessionId() {
        String result = (String) SharedPreferencesUtils.getParam(context, Const.SP_KEY_SESSION_ID,
                "");
        // With no stored session, for example after updateUserSession cleared it on failure, the
        // text 0 is returned. Otherwise the stored session id is AES-encoded with the fixed key
        // literal before it is handed out.
        if (TextUtils.isEmpty(result)) {
            return "0";
        }
        return EncodeAndDecodeUtils.getInstance().encodeAES(result, "YOUR_AES_KEY_16B");
    }

    @Override
    public String getUserId() {
        // Returns the stored user id as text, or 0 when no login has stored one; the login
        // handlers log this value right after storing it.
        String result = String.valueOf(SharedPreferencesUtils.getParam(context, Const.SP_KEY_USER_ID, 0l));
        return result;
    }


    @Override
    public void resetEmailPwd(String email, final MSmartListener listener) {
        Util.notNull(listener, "resetEmailPwd listener");
        // Only the mail format is checked; a malformed address gets 1002 without a request.
        if (!RegularManager.checkMailRegular(email)) {
            listener.onError(1002, Code.getCodeMessage(1002));

        } else {
            BaseJsonHttpResponseHandler<Void> handler = new BaseJsonHttpResponseHandler<Void>(
                    new TypeToken<BaseResult>() {
                    }.getType()) {

                @Override
                public void onSuccess(String rawJsonResponse, BaseResult response) {
                    listener.onComplete();
                }

                @Override
                public void onFailure(MSmartError perror) {
                    LogUtils.e("MSmartFamilyUserManagerImpl", "reset email password failed : " + perror.toString());
                    listener.onError(perror.getErrorCode(), perror.getErrorMsg());
                }
            };
            AsyncClient.post(Urls.command_reset_email_pwd, userRequest.getResetEmailPwd(email), handler);
        }
    }

    @Override
    public void resetPhonePwd(final String phoneNum, final String verifyCode, final String newPwd, final MSmartListener listener) {
        Util.notNull(listener, "resetPhonePwd listener");
        // Phone format, a non-empty code and the format of the new password must all hold before
        // any request.
        boolean isAvailable = RegularManager.checkMobileNumber(phoneNum)
                && !TextUtils.isEmpty(verifyCode) && RegularManager.checkPassword(newPwd);
        if (!isAvailable) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            // The String parameter type is unused: execute is called with no arguments, and all
            // inputs come from the captured final parameters.
            new AsyncTask<String, Void, Boolean>() {
                MSmartError error;
                BaseJsonHttpResponseHandler<Void> verifyCodeHandler = new BaseJsonHttpResponseHandler<Void>(
                        new TypeToken<BaseResult>() {
                        }.getType()) {

                    // Empty because success is signalled by error staying null, which
                    // doInBackground checks before the reset call.
                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult response) {
                    }

                    @Override
                    public void onFailure(MSmartError perror) {
                        error = perror;
                        LogUtils.e("MSmartFamilyUserManagerImpl", "verify code is invalid");
                    }
                };

                BaseJsonHttpResponseHandler<Void> resetPwdHandler = new BaseJsonHttpResponseHandler<Void>(
                        new TypeToken<BaseResult>() {
                        }.getType()) {

                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult response) {
                    }

                    @Override
                    public void onFailure(MSmartError perror) {
                        error = perror;
                        LogUtils.e("MSmartFamilyUserManagerImpl", "reset password failed, please try later");
                    }
                };

                @Override
                protected Boolean doInBackground(String... params) {
                    error = null;
                    // The code is checked first, and the reset is sent only if that check left
                    // error null, so a rejected code never reaches the reset endpoint. The reset
                    // request carries the same code again.
                    SyncClient.post(Urls.command_check_mobile_verifycode,
                            userRequest.checkVerifyCode(phoneNum, verifyCode), verifyCodeHandler);
                    if (null == error) {
                        SyncClient.post(Urls.command_reset_phone_pwd, userRequest.
                                resetPhonePwd(phoneNum, verifyCode, newPwd), resetPwdHandler);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    // The listener hears once per call, with the first failure that stopped the
                    // sequence or with completion.
                    if (null != error) {
                        listener.onError(error.getErrorCode(), error.getErrorMsg());
                    }else{
                        listener.onComplete();
                    }

                }

            }.execute();
        }

    }

    @Override
    public void modifyPassword(String oldPwd, final String newPwd, final MSmartListener listener) {
        Util.notNull(listener, "modifyPassword listener");
        // Both passwords must match the password format; if either fails, the listener gets 1002.
        if (!RegularManager.checkPassword(oldPwd) || !RegularManager.checkPassword(newPwd)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            // Identical old and new passwords are rejected locally with 3105 and no request is
            // sent.
            if (oldPwd.equals(newPwd)) {
                listener.onError(3105, Code.getCodeMessage(3105));
            } else {
                BaseJsonHttpResponseHandler<Void> handler = new BaseJsonHttpResponseHandler<Void>(
                        new TypeToken<BaseResult>() {
                        }.getType()) {

                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult response) {
                        listener.onComplete();
                    }

                    @Override
                    public void onFailure(MSmartError perror) {
                        LogUtils.e("MSmartFamilyUserManagerImpl", "modifyPassword failed : " + perror.toString());
                        listener.onError(perror.getErrorCode(), perror.getErrorMsg());
                    }
                };
                AsyncClient.post(Urls.command_modify_password, userRequest.modifyPassword(oldPwd, newPwd), handler);
            }
        }
    }

    @Override
    public void searchUserByAccount(String account, final MSmartMapListener listener) {
        Util.notNull(listener, "searchUserByAccount listener");
        // Accepts either a mobile number or a mail address; an invalid account is reported with
        // 3106 rather than the 1002 used elsewhere.
        if (RegularManager.checkMobileNumber(account)
                || RegularManager.checkMailRegular(account)) {
            BaseJsonHttpResponseHandler<UserInfoGetResult> handler = new BaseJsonHttpResponseHandler<UserInfoGetResult>(
                    new TypeToken<BaseResult<UserInfoGetResult>>() {
                    }.getType()) {

                @Override
                public void onSuccess(String rawJsonResponse, BaseResult<UserInfoGetResult> response) {
                    UserInfoGetResult userInfoResult = response.getResult();
                    // The user info result reaches the listener as a map built by
                    // Util.convertUserInfoGetResultToMap.
                    listener.onComplete(Util.convertUserInfoGetResultToMap(userInfoResult));
                }

                @Override
                public void onFailure(MSmartError perror) {
                    LogUtils.e("MSmartFamilyUserManagerImpl",
                            "search user by account failed : code = " + perror.getErrorCode() + " | msg= " + perror.getErrorMsg());
                    listener.onError(perror.getErrorCode(), perror.getErrorMsg());
                }
            };
            AsyncClient.post(Urls.command_get_userinfo_by_account, userRequest.searchUserByAccount(account), handler);
        } else {
            LogUtils.e("MSmartFamilyUserManagerImpl", "search user by account failed: params is invalid");
            listener.onError(3106, Code.getCodeMessage(3106));
        }

    }

    @Override
    public void modifyUserMobile(String userId, String account, String password, final MSmartListener listener) {
        Util.notNull(listener, "modifyUserMobile listener");
        // The new account must be a mobile number and the password non-empty. userId is passed as
        // given and is not compared with the stored user id.
        if (!RegularManager.checkMobileNumber(account) || TextUtils.isEmpty(password)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            BaseJsonHttpResponseHandler<Void> handler = new BaseJsonHttpResponseHandler<Void>(
                    new TypeToken<BaseResult>() {
                    }.getType()) {

                @Override
                public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                    LogUtils.i("MSmartFamilyUserManagerImpl", "modifyUserMobile success! ");
                    listener.onComplete();
                }

                @Override
                public void onFailure(MSmartError perror) {
                    LogUtils.e("MSmartFamilyUserManagerImpl",
                            "modifyUserMobile failed : code = " + perror.getErrorCode() + " | msg= " + perror.getErrorMsg());
                    listener.onError(perror.getErrorCode(), perror.getErrorMsg());
                }
            };
            // The final true is the only difference from modifyUserMobilePwdNoEncode, which passes
            // false; both post to the same endpoint.
            AsyncClient.post(Urls.command_user_mobile_modify, userRequest.modifyMobile(userId, account, password, true), handler);
        }

    }

    @Override
    public void modifyUserMobilePwdNoEncode(String userId, String account, String password, final MSmartListener listener) {
        Util.notNull(listener, "modifyUserMobile listener");
        if (!RegularManager.checkMobileNumber(account) || TextUtils.isEmpty(password)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            BaseJsonHttpResponseHandler<Void> handler = new BaseJsonHttpResponseHandler<Void>(
                    new TypeToken<BaseResult>() {
                    }.getType()) {

                @Override
                public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                    LogUtils.i("MSmartFamilyUserManagerImpl", "modifyUserMobile success! ");
                    listener.onComplete();
                }

                @Override
                public void onFailure(MSmartError perror) {
                    LogUtils.e("MSmartFamilyUserManagerImpl",
                            "modifyUserMobile failed : code = " + perror.getErrorCode() + " | msg= " + perror.getErrorMsg());
                    listener.onError(perror.getErrorCode(), perror.getErrorMsg());
                }
            };
            // Same endpoint and checks as modifyUserMobile, with false as the last modifyMobile
            // argument.
            AsyncClient.post(Urls.command_user_mobile_modify, userRequest.modifyMobile(userId, account, password, false), handler);
        }
    }

    @Override
    public void loginQQ(final String qqIdentityCode, final String qqToken, String deviceId, final String pushToken, final MSmartMapListener listener) {
        Util.notNull(listener, "loginQQ listener");
        // Only the identity code and the token must be non-empty; this login has no password to
        // check.
        if (TextUtils.isEmpty(qqIdentityCode) || TextUtils.isEmpty(qqToken)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            new AsyncTask<Void, Void, Boolean>() {
                MSmartError error;
                Map<String, Object> resultMap;

                BaseJsonHttpResponseHandler<Map<String, Object>> loginHandler = new BaseJsonHttpResponseHandler<Map<String, Object>>(new TypeToken<BaseResult<Map<String, Object>>>() {
                }.getType()) {
                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult<Map<String, Object>> response) {
                        Map<String, Object> rspData = response.getResult();
                        resultMap = rspData;
                        long userId = Long.parseLong(String.valueOf(rspData.get("userId")));
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_ID, userId);
                        // The identity code is stored as the account and the stored password is
                        // set to an empty string, so a later updateUserSession sends this code
                        // with an empty password to command_login.
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_ACCOUNT, qqIdentityCode);
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_PWD, "");
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_NICK_NAME, rspData.get("nickName"));
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_SESSION_ID, rspData.get("sessionId"));
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_ACCESS_TOKEN, rspData.get("accessToken"));
                        setSstSessionId(String.valueOf(rspData.get("sessionId")));
                        LogUtils.i("MSmartFamilyUserManagerImpl", "LOGIN_USER_ID: " + sdk.getUserManager().getUserId());
                    }

                    @Override
                    public void onFailure(MSmartError perror) {
                        error = perror;
                        LogUtils.e("MSmartFamilyUserManagerImpl", "QQ登录失败, 返回码: " + perror);

                    }
                };

                @Override
                protected Boolean doInBackground(Void... params) {
                    error = null;
                    // Same sequence as the account logins: register-and-login request, then
                    // updateData if it succeeded, then initManagers and the result map in
                    // onPostExecute.
                    SyncClient.post(Urls.command_register_login_QQ, userRequest.getLoginQQ(
                            qqIdentityCode, qqToken, pushToken), loginHandler);
                    if (null == error) {
                        error = updateData();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    if (null == error) {
                        initManagers();
                        listener.onComplete(resultMap);
                    } else {
                        listener.onError(error.getErrorCode(), error.getErrorMsg());
                    }

                }
            }.execute();
        }
    }

    @Override
    public void loginQQWithAppInfo(final String qqIdentityCode, final String qqToken, String deviceId, final String pushToken, final Map<String, String> deviceInfo, final MSmartMapListener listener) {
        Util.notNull(listener, "loginQQWithAppInfo listener");
        // Same checks, request and steps as loginQQ.
        if (TextUtils.isEmpty(qqIdentityCode) || TextUtils.isEmpty(qqToken)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            new AsyncTask<Void, Void, Boolean>() {
                MSmartError error;
                Map<String, Object> resultMap;

                BaseJsonHttpResponseHandler<Map<String, Object>> loginHandler = new BaseJsonHttpResponseHandler<Map<String, Object>>(new TypeToken<BaseResult<Map<String, Object>>>() {
                }.getType()) {
                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult<Map<String, Object>> response) {
                        Map<String, Object> rspData = response.getResult();
                        resultMap = rspData;
                        long userId = Long.parseLong(String.valueOf(rspData.get("userId")));
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_ID, userId);
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_ACCOUNT, qqIdentityCode);
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_PWD, "");
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_NICK_NAME, rspData.get("nickName"));
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_SESSION_ID, rspData.get("sessionId"));
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_ACCESS_TOKEN, rspData.get("accessToken"));
                        setSstSessionId(String.valueOf(rspData.get("sessionId")));
                        LogUtils.i("MSmartFamilyUserManagerImpl", "LOGIN_USER_ID: " + sdk.getUserManager().getUserId());
                    }

                    @Override
                    public void onFailure(MSmartError perror) {
                        error = perror;
                        LogUtils.e("MSmartFamilyUserManagerImpl", "QQ登录失败, 返回码: " + perror);

                    }
                };


                @Override
                protected Boolean doInBackground(Void... params) {
                    error = null;
                    SyncClient.post(Urls.command_register_login_QQ, userRequest.getLoginQQ(
                            qqIdentityCode, qqToken, pushToken), loginHandler);
                    if (null == error) {
                        error = updateData();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    if (null == error) {
                        initManagers();
                        listener.onComplete(resultMap);
                    } else {
                        listener.onError(error.getErrorCode(), error.getErrorMsg());
                    }

                }
            }.execute();
        }
    }


    @Override
    public void loginWeChat(final String weChatIdentityCode, final String weChatToken, String deviceId, final String pushToken, final MSmartMapListener listener) {
        Util.notNull(listener, "loginWeChat listener");
        // Mirrors loginQQ with the other social-login endpoint and request builder; only the
        // identity code and token are required.
        if (TextUtils.isEmpty(weChatIdentityCode) || TextUtils.isEmpty(weChatToken)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            new AsyncTask<Void, Void, Boolean>() {
                MSmartError error;
                Map<String, Object> resultMap;

                BaseJsonHttpResponseHandler<Map<String, Object>> loginHandler = new BaseJsonHttpResponseHandler<Map<String, Object>>(new TypeToken<BaseResult<Map<String, Object>>>() {
                }.getType()) {
                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult<Map<String, Object>> response) {
                        Map<String, Object> rspData = response.getResult();
                        resultMap = rspData;
                        long userId = Long.parseLong(String.valueOf(rspData.get("userId")));
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_ID, userId);
                        // As in loginQQ, the identity code becomes the stored account and the
                        // stored password is cleared.
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_ACCOUNT, weChatIdentityCode);
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_PWD, "");
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_NICK_NAME, rspData.get("nickName"));
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_SESSION_ID, rspData.get("sessionId"));
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_ACCESS_TOKEN, rspData.get("accessToken"));
                        setSstSessionId(String.valueOf(rspData.get("sessionId")));
                        LogUtils.i("MSmartFamilyUserManagerImpl", "LOGIN_USER_ID: " + sdk.getUserManager().getUserId());
                    }

                    @Override
                    public void onFailure(MSmartError perror) {
                        error = perror;
                        LogUtils.e("MSmartFamilyUserManagerImpl", "WeChat登录失败, 返回码: " + perror);

                    }
                };

                @Override
                protected Boolean doInBackground(Void... params) {
                    error = null;
                    // Only when this login succeeds does updateData rebuild the local tables; any
                    // error from either step reaches the listener in onPostExecute.
                    SyncClient.post(Urls.command_register_login_WeChat, userRequest.getLoginWeChat(
                            weChatIdentityCode, weChatToken, pushToken), loginHandler);
                    if (null == error) {
                        error = updateData();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    if (null == error) {
                        initManagers();
                        listener.onComplete(resultMap);
                    } else {
                        listener.onError(error.getErrorCode(), error.getErrorMsg());
                    }

                }
            }.execute();
        }
    }

    @Override
    public void loginWeChatWithAppInfo(final String weChatIdentityCode, final String weChatToken, String deviceId, final String pushToken, final Map<String, String> deviceInfo, final MSmartMapListener listener) {
        Util.notNull(listener, "loginWeChatWithAppInfo listener");
        // Same checks, request and steps as loginWeChat.
        if (TextUtils.isEmpty(weChatIdentityCode) || TextUtils.isEmpty(weChatToken)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            new AsyncTask<Void, Void, Boolean>() {
                MSmartError error;
                Map<String, Object> resultMap;

                BaseJsonHttpResponseHandler<Map<String, Object>> loginHandler = new BaseJsonHttpResponseHandler<Map<String, Object>>(new TypeToken<BaseResult<Map<String, Object>>>() {
                }.getType()) {
                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult<Map<String, Object>> response) {
                        Map<String, Object> rspData = response.getResult();
                        resultMap = rspData;
                        long userId = Long.parseLong(String.valueOf(rspData.get("userId")));
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_ID, userId);
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_ACCOUNT, weChatIdentityCode);
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_PWD, "");
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_NICK_NAME, rspData.get("nickName"));
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_SESSION_ID, rspData.get("sessionId"));
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_ACCESS_TOKEN, rspData.get("accessToken"));
                        setSstSessionId(String.valueOf(rspData.get("sessionId")));
                        LogUtils.i("MSmartFamilyUserManagerImpl", "LOGIN_USER_ID: " + sdk.getUserManager().getUserId());
                    }

                    @Override
                    public void onFailure(MSmartError perror) {
                        error = perror;
                        LogUtils.e("MSmartFamilyUserManagerImpl", "WeChat登录失败, 返回码: " + perror);

                    }

                };

                @Override
                protected Boolean doInBackground(Void... params) {
                    error = null;
                    SyncClient.post(Urls.command_register_login_WeChat, userRequest.getLoginWeChat(
                            weChatIdentityCode, weChatToken, pushToken), loginHandler);
                    if (null == error) {
                        error = updateData();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    if (null == error) {
                        initManagers();
                        listener.onComplete(resultMap);
                    } else {
                        listener.onError(error.getErrorCode(), error.getErrorMsg());
                    }

                }
            }.execute();
        }
    }

    @Override
    public void updateUserSession(final MSmartListener listener) {
        Util.notNull(listener, "updateUserSession");

        // Runs on an AsyncTask like the logins, so the blocking SyncClient call stays off the
        // calling thread.
        new AsyncTask<Void, Void, Boolean>() {
            MSmartError error;
            // Account and password are read when the task object is created, on the calling
            // thread, from what a previous login stored. With nothing stored, both are empty
            // strings and the request goes out with them.
            final String accountName = (String) SharedPreferencesUtils.getParam(context, Const.SP_KEY_USER_ACCOUNT, "");
            final String pwd = (String) SharedPreferencesUtils.getParam(context, Const.SP_KEY_USER_PWD, "");
            BaseJsonHttpResponseHandler<Map<String, Object>> loginHandler = new BaseJsonHttpResponseHandler<Map<String, Object>>(new TypeToken<BaseResult<Map<String, Object>>>() {
            }.getType()) {
                @Override
                public void onSuccess(String rawJsonResponse, BaseResult<Map<String, Object>> response) {
                    Map<String, Object> rspData = response.getResult();
                    long userId = Long.parseLong(String.valueOf(rspData.get("userId")));
                    // Refreshes the identity fields but not the stored account or password, which
                    // were this request's inputs.
                    SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_ID, userId);
                    SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_NICK_NAME, rspData.get("nickName"));
                    SharedPreferencesUtils.setParam(context, Const.SP_KEY_SESSION_ID, rspData.get("sessionId"));
                    SharedPreferencesUtils.setParam(context, Const.SP_KEY_ACCESS_TOKEN, rspData.get("accessToken"));
                    setSstSessionId(String.valueOf(rspData.get("sessionId")));
                    LogUtils.i("MSmartFamilyUserManagerImpl", "LOGIN_USER_ID: " + sdk.getUserManager().getUserId());
                }

                @Override
                public void onFailure(MSmartError perror) {
                    LogUtils.e("MSmartFamilyUserManagerImpl", "updateUserSession 登录失败, 返回码: " + perror);
                    error = perror;
                    // On failure the stored session id and access token are emptied, so
                    // getSessionId returns 0 until a login succeeds again.
                    SharedPreferencesUtils.setParam(context, Const.SP_KEY_SESSION_ID, "");
                    SharedPreferencesUtils.setParam(context, Const.SP_KEY_ACCESS_TOKEN, "");
                }
            };

            @Override
            protected Boolean doInBackground(Void... params) {
                error = null;
                // Uses command_login with an empty third slot, like loginWithAccount, but runs
                // neither updateData nor initManagers; only the session fields and the security
                // layer are refreshed.
                SyncClient.post(Urls.command_login, userRequest.getUserLogin(accountName, pwd, ""), loginHandler);
                return null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                if (null == error) {
                    listener.onComplete();
                } else {
                    listener.onError(error.getErrorCode(), error.getErrorMsg());
                }

            }
        }.execute();
    }

    @Override
    public void queryAppUpdateInfo(String deviceType, String subType, final MSmartListListener listener) {
        // Only deviceType is required; subType may be empty and is passed on as given.
        if (TextUtils.isEmpty(deviceType)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            DeviceRequest deviceRequest = new DeviceRequest();
            BaseJsonHttpResponseHandler<AppUpdateCheckResult> handler = new BaseJsonHttpResponseHandler<AppUpdateCheckResult>(new TypeToken<BaseResult<AppUpdateCheckResult>>() {
            }.getType()) {
                @Override
                public void onSuccess(String rawJsonResponse, BaseResult<AppUpdateCheckResult> response) {
                    // Each update entry becomes a map through Util.convertAppUpdateInfoToMap; an
                    // empty server list gives the listener an empty list, not an error.
                    List<Map<String, Object>> updateInfoList = new ArrayList<Map<String, Object>>();
                    List<AppUpdateCheckResult.Container> item = response.getResult().getList();
                    for (AppUpdateCheckResult.Container appUpdateInfo : item) {
                        updateInfoList.add(Util.convertAppUpdateInfoToMap(appUpdateInfo));
                    }
                    listener.onComplete(updateInfoList);

                }

                @Override
                public void onFailure(MSmartError perror) {
                    LogUtils.e("MSmartFamilyUserManagerImpl", "query app update info failed : errorCode = " + perror.getErrorCode() + ", errorMsg = " + perror.getErrorMsg());
                    listener.onError(perror.getErrorCode(), perror.getErrorMsg());
                }
            };
            AsyncClient.post(Urls.command_app_update_check, deviceRequest.appCheckUpdate(deviceType, subType), handler);
        }
    }


    @Override
    public void queryThirdPluginUpdateInfo(String deviceType, MSmartListListener listener) {
    }

    @Override
    public void getAppInfo(String token, String deviceType, String firmwareVersion,
            String uotaVersion, String subVersion, final MSmartMapListener listener) {
        // token and deviceType are required; the three version strings are forwarded without
        // checks.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(deviceType)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            DeviceRequest deviceRequest = new DeviceRequest();
            BaseJsonHttpResponseHandler<AppInfoGetResult> handler = new BaseJsonHttpResponseHandler<AppInfoGetResult>(new TypeToken<BaseResult<AppInfoGetResult>>() {
            }.getType()) {
                @Override
                public void onSuccess(String rawJsonResponse, BaseResult<AppInfoGetResult> response) {
                    AppInfoGetResult appInfo = response.getResult();
                    // The app info result reaches the listener as a map built by
                    // Util.convertAppInfoToMap.
                    listener.onComplete(Util.convertAppInfoToMap(appInfo));
                }

                @Override
                public void onFailure(MSmartError perror) {
                    LogUtils.e("MSmartFamilyUserManagerImpl",
                            "get app info failed : errorCode = " + perror.getErrorCode() + ", errorMsg = " + perror.getErrorMsg());
                    listener.onError(perror.getErrorCode(), perror.getErrorMsg());
                }
            };
            AsyncClient.post(Urls.command_app_info_get, deviceRequest.appInfoGet(token, deviceType, firmwareVersion, uotaVersion, subVersion), handler);
        }
    }

}
