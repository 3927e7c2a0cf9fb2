/*
 * Implements the user-account calls of the SDK: registration, the various logins, password and
 * mobile changes, session and user-id lookup, app and plugin update queries, and a device sync
 * into the local database. Most public methods first check the listener and the inputs, report
 * code 1002 straight away on bad input, and otherwise post a request built by UserRequest or
 * DeviceRequest whose handler forwards success or the server error to the listener. A successful
 * login calls initializeManagers, which starts network monitoring and scanning and re-creates the
 * transport, device, plugin and server managers. Most failed logins release the transport manager
 * again. syncDevices issues the type-list request through the main-thread handler and runs the
 * user-device and share-list requests on the calling thread. It waits on typeListLatch for the
 * type-list response and reports failures through the lastError field that all three responses
 * write.
 */
package com.branoro.msmartsdk.middleware.user.user;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.common.content.Device;
import com.branoro.msmartsdk.common.content.UserDevice;
import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.content.manager.IUserDB;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataType;
import com.branoro.msmartsdk.common.datas.DataUserDevice;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.AsyncClient;
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.net.http.UserRequest;
import com.branoro.msmartsdk.common.net.http.models.AppInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.AppUpdateCheckResult;
import com.branoro.msmartsdk.common.net.http.models.ApplianceTypeListGetResult;
import com.branoro.msmartsdk.common.net.http.models.ApplianceUserListGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.ShareUserListGetResult;
import com.branoro.msmartsdk.common.net.http.models.ThirdPluginUpdateCheckResult;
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
import com.branoro.msmartsdk.middleware.proxy.MSmartDeviceManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartPluginManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartServerManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartTransportManagerProxy;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.transport.MSmartTransportManager;
import com.branoro.msmartsdk.openapi.user.MSmartUserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Description : 用户相关功能实现类
 */
public class MSmartUserUserManagerImpl implements MSmartUserManager {
    /**
     * SDK singleton captured when the object is built; the constructor reads the app context from
     * it and the login paths reach the other managers through it.
     */
    MSmartSDK sdk = MSmartSDK.getInstance();
    /**
     * Application context taken from the SDK; it is never null after construction because the
     * constructor throws first, and it is the context used for every shared-preferences read in
     * this class.
     */
    Context context;
    /**
     * Builds the request bodies for the account calls; one instance is created per manager and
     * reused by every method and by the task classes that run the full logins.
     */
    UserRequest userRequest;
    /**
     * Error slot shared by syncDevices and the response handlers it starts. syncDevices clears it
     * at the start, every failure handler overwrites it, and its value is returned to the caller,
     * so it holds the latest failure rather than the first.
     */
    private MSmartError lastError = null;
    /**
     * Bound to the main looper; syncDevices uses it to start the device-type request on the main
     * thread while the calling thread goes on with the synchronous requests.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced by a new one-count latch on every syncDevices call. The type-list handler counts it
     * down on success and on failure, and syncDevices awaits it before returning the final error.
     */
    private CountDownLatch typeListLatch;

    public static final String DEFAULT_PASSWORD = "123456";
    /**
     * Fixed at 1 by the constructor; no method shown here reads or changes it.
     */
    private final int managerState;

    /**
     * The SDK must already hold an application context before this manager is built; otherwise
     * construction fails with a NullPointerException and no request object is created.
     */
    public MSmartUserUserManagerImpl() {
        managerState = 1;
        context = sdk.getAppContext();
        // Fails fast here so that no later method has to check the context before reading shared
        // preferences.
        if (context == null) {
            throw new NullPointerException("SDK is not initialized!");
        }
        // Created only after the context check passes, so every instance that exists has a request
        // builder.
        userRequest = new UserRequest();
    }

    /* Helpers of the task classes. */

    static IUserDB getUserDb() {
        // Lets the task classes that run the full logins reach the user table through the shared
        // DBManager singleton without holding their own reference.
        return DBManager.getInstance().getUserDB();
    }

    static void setSstSessionId(String sessionId) {
        // Hands a session id to the SstInitFactory singleton; updateUserSession performs the same
        // call directly with the session read from shared preferences.
        SstInitFactory.INSTANCE.setSessionId(sessionId);
    }

    /**
     * 初始化网络监听、扫描及各个管理器
     */
    void initializeManagers() {
        // The Wi-Fi connectivity manager is created only when none exists yet, so repeated logins
        // reuse the first instance.
        if (WifiConnectivityManager.getInstance() == null) {
            WifiConnectivityManager.create(context);
        }
        // Network monitoring and the broadcast scan are started on every call, including repeated
        // logins in the same process.
        NetworkMonitor.getInstance().startMonitoring(context);
        // Starts the broadcast scan after monitoring has been started on the line above.
        BroadcastManager.getInstance().startScan();
        // A manager left by an earlier login is released before a new one is created below, so a
        // repeated login does not keep the old transport state.
        MSmartTransportManager transportManager = sdk.getTransportManager();
        // The null check lets the first login in a process skip the release, since no transport
        // manager has been obtained yet.
        if (transportManager != null) {
            ((MSmartTransportManagerProxy) transportManager).release();
        }
        ((MSmartDeviceManagerProxy) sdk.getDeviceManager()).initialize();
        ((MSmartTransportManagerProxy) sdk.getTransportManager()).create();
        ((MSmartPluginManagerProxy) sdk.getPluginManager()).initialize();
        ((MSmartServerManagerProxy) sdk.getServerManager()).initialize();
        // Logged only after all four managers have been initialized; an exception in any of them
        // stops the method before this line.
        LogUtils.d("MSmartUserUserManagerImpl", " initialize manager success");
    }

    /**
     * Registers an account identified by mobile number or e-mail, a password and a token; on
     * success the listener completes with no data and no managers are started, since nothing is
     * logged in.
     */
    @Override
    public void registerSDKWithAccount(String account, String password, String extraInfo, String token,
                                       final MSmartListener listener) {
        // The listener is checked before the inputs, so a null listener is rejected even when the
        // inputs are also invalid.
        Util.notNull(listener, "registerSDKWithAccount listener");
        boolean param_error = !(RegularManager.checkMobileNumber(account)
                | RegularManager.checkMailRegular(account))
                || !RegularManager.checkPassword(password) || TextUtils.isEmpty(token);
        // Bad input is reported synchronously on the caller's thread with code 1002 and no request
        // is sent.
        if (param_error)
            listener.onError(1002, Code.getCodeMessage(1002));
        else {
            // The post is started directly from the caller's thread; the handler parses the reply
            // as an untyped BaseResult because only success or failure matters here.
            AsyncClient.post(Urls.command_register_mobile_midea, userRequest.getUserMobileRegisterMidea(account, password, extraInfo, token),
                    new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                    }.getType()) {
                        @Override
                        public void onSuccess(String rawJsonResponse, BaseResult response) {
                            listener.onComplete();
                        }

                        @Override
                        public void onFailure(MSmartError error) {
                            listener.onError(error.getErrorCode(), error.getErrorMsg());
                        }
                    });
        }
    }

    /**
     * Token login that, unlike registration, does not check the password format. Success starts
     * the managers; failure only reports the error and leaves the transport manager as it is.
     */
    @Override
    public void loginSDKWithAccount(String account, String password, String token,
                                    final MSmartListener listener) {
        Util.notNull(listener, "loginSDKWithAccount listener");
        // Same account rule as registration: the account must match the mobile or the mail format,
        // and an empty token also yields 1002.
        boolean param_error = !(RegularManager.checkMobileNumber(account)
                | RegularManager.checkMailRegular(account))
                || TextUtils.isEmpty(token);
        if (param_error)
            listener.onError(1002, Code.getCodeMessage(1002));
        else {
            // doInBackground only starts the post and returns null at once; the outcome arrives
            // later through the handler's callbacks, not through the task's result.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    AsyncClient.post(Urls.command_login_mobile_v2, userRequest.getLoginWithToken(account, password, token),
                            new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                            }.getType()) {
                                @Override
                                public void onSuccess(String rawJsonResponse, BaseResult response) {
                                    // Managers are initialized before the listener is told, so
                                    // code run from onComplete already finds the device,
                                    // transport, plugin and server managers set up.
                                    initializeManagers();
                                    listener.onComplete();
                                }

                                @Override
                                public void onFailure(MSmartError error) {
                                    listener.onError(error.getErrorCode(), error.getErrorMsg());
                                }
                            });
                    return null;
                }
            }.execute();
        }
    }


    /**
     * Full login that also sends a push token. It needs a mail or mobile account and a valid
     * password; the token itself is not checked before the task runs.
     */
    @Override
    public void loginWithAccountAndPushToken(final String account, final String password,
                                             final String token, final MSmartListener listener) {
        Util.notNull(listener, "loginWithAccount listener");

        // && binds tighter than ||, so this reads as (neither mail nor mobile) or bad password:
        // "12345" with a valid password fails the first part and reports 1002.
        if (!RegularManager.checkMailRegular(account) && !RegularManager.checkMobileNumber(account)
                || !RegularManager.checkPassword(password)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            // The full login with the push token: it stores the session, user id and data key.
            new MSmartUserUserManagerImpl$34(this, account, password, token, listener).execute();
        }
    }

    /**
     * The short login with a token (no session or user id stored); loginWithAccountAndPushToken runs the full one.
     */
    private void loginWithToken(final String account, final String password, final String token, final MSmartListener listener) {
        {
            // Same token request as loginSDKWithAccount, but a failure also releases the transport
            // manager after the error is reported.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // Posts to the same endpoint and body as loginSDKWithAccount; nothing is
                    // written to shared preferences in this path.
                    AsyncClient.post(Urls.command_login_mobile_v2, userRequest.getLoginWithToken(account, password, token),
                            new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                            }.getType()) {
                                @Override
                                public void onSuccess(String rawJsonResponse, BaseResult response) {
                                    initializeManagers();
                                    listener.onComplete();
                                }

                                @Override
                                public void onFailure(MSmartError error) {
                                    // The error is delivered first and the transport manager is
                                    // released afterwards, so a failed attempt ends with the
                                    // transport released.
                                    listener.onError(error.getErrorCode(), error.getErrorMsg());
                                    ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager()).release();
                                }
                            });
                    return null;
                }

            }.execute();
        }
    }

    /**
     * Full login with account and password; the same format rule as the push-token login applies,
     * and the listener gets 1002 without any request when it fails.
     */
    @Override
    public void loginWithAccount(final String account, final String password,
                                 final MSmartListener listener) {
        Util.notNull(listener, "loginWithAccount listener");

        if (!RegularManager.checkMailRegular(account) && !RegularManager.checkMobileNumber(account)
                || !RegularManager.checkPassword(password)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            // The full login: it stores the session, user id and data key and syncs the devices,
            // which the rest of the SDK reads.
            new MSmartUserUserManagerImpl$38(this, account, password, listener).execute();
        }
    }

    /**
     * The short login (no session or user id stored); loginWithAccount runs the full one.
     */
    private void loginWithAccountMobile(final String account, final String password, final MSmartListener listener) {
            // Password login without a token, posted to a different endpoint and built by
            // getUserLogin; success initializes managers, failure releases the transport manager.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // The body carries only account and password; the caller has to have validated
                    // them, since this private method checks nothing itself.
                    AsyncClient.post(Urls.command_login_mobile, userRequest.getUserLogin(account, password),
                            new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                            }.getType()) {
                                @Override
                                public void onSuccess(String rawJsonResponse, BaseResult response) {
                                    initializeManagers();
                                    listener.onComplete();
                                }

                                @Override
                                public void onFailure(MSmartError error) {
                                    // Reports the server error and then releases the transport
                                    // manager, the same failure handling as the other short login
                                    // paths.
                                    listener.onError(error.getErrorCode(), error.getErrorMsg());
                                    ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager()).release();
                                }
                            });
                    return null;
                }

            }.execute();
    }

    /**
     * Forwards to the five-argument overload with a null third argument, so idsId arrives there as
     * type and must be non-empty, or the call fails with 1002.
     */
    @Override
    public void loginWithMideaAccount(String account, String idsId, String password,
                                      MSmartListener listener) {
        loginWithMideaAccount(account, idsId,null, password, listener);
    }

    /**
     * 账号登陆
     *
     * @param account     账号
     * @param listener    结果回调
     */

    @Override
    public void loginWithMideaAccount(final String account, final String type, final String price,
                                      final String password, final MSmartListener listener) {
        // Rejected with 1002 when the account is neither mail nor mobile or type is empty; the
        // password is not checked in this login.
        Util.notNull(listener, "loginWithMideaAccount listener");

        if (!RegularManager.checkMailRegular(account) && !RegularManager.checkMobileNumber(account)
                || TextUtils.isEmpty(type)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // The body is built from account, type, price and password; price is null when
                    // the four-argument overload made the call.
                    AsyncClient.post(Urls.command_midea_login, userRequest.getUserLoginMidea(account, type, price, password),
                            new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                            }.getType()) {
                                @Override
                                public void onSuccess(String rawJsonResponse, BaseResult response) {
                                    // On success the managers start before onComplete, matching
                                    // the other login paths.
                                    initializeManagers();
                                    listener.onComplete();
                                }

                                @Override
                                public void onFailure(MSmartError error) {
                                    // Failure reports the server error and then releases the
                                    // transport manager.
                                    listener.onError(error.getErrorCode(), error.getErrorMsg());
                                    ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager()).release();
                                }
                            });
                    return null;
                }

            }.execute();
        }
    }


    /**
     * Forwards with null in the third position, so the caller's idsId arrives in the six-argument
     * method as username and that method's idsId is null.
     */
    @Override
    public void loginWithAccountAndAppInfo(String account, String idsId, String password,
                                           Map<String, String> parameters, MSmartMapListener listener) {
        loginWithAccountAndAppInfo(account, idsId,null, password, parameters, listener);
    }

    /**
     * 使用云账号登录，并且上报应用系统信息
     *
     * @param account    云账号
     * @param parameters 基本信息
     * @param listener   结果回调
     */

    @Override
    public void loginWithAccountAndAppInfo(final String account, final String username, final String idsId, final String password,
                                           final Map<String, String> parameters, final MSmartMapListener listener) {
        // Rejects a null listener before anything else runs.
        Util.notNull(listener, "loginWithAccountAndAppInfo listener");

        // Requires a mail or mobile account and a non-empty username; an empty username, for
        // example an empty idsId passed through the five-argument overload, yields 1002.
        if (!RegularManager.checkMailRegular(account) && !RegularManager.checkMobileNumber(account)
                || TextUtils.isEmpty(username)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // getLoginWID takes idsId before username, the reverse of this method's
                    // parameter order, and also receives the caller's parameter map.
                    AsyncClient.post(Urls.command_login_idsv2, userRequest.getLoginWID(account, idsId,username, password, parameters),
                            new BaseJsonHttpResponseHandler<UserInfoGetResult>(new TypeToken<BaseResult<UserInfoGetResult>>() {
                            }.getType()) {
                                @Override
                                public void onSuccess(String rawJsonResponse, BaseResult<UserInfoGetResult> response) {
                                    // The reply is typed as UserInfoGetResult;
                                    // Util.convertUserInfoGetResultToMap turns it into the map
                                    // passed to onComplete.
                                    UserInfoGetResult result = response.getResult();
                                    initializeManagers();
                                    listener.onComplete(Util.convertUserInfoGetResultToMap(result));
                                }

                                @Override
                                public void onFailure(MSmartError error) {
                                    // Failure releases the transport manager after the listener
                                    // has been told.
                                    listener.onError(error.getErrorCode(), error.getErrorMsg());
                                    ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager()).release();
                                }
                            });
                    return null;
                }

            }.execute();
        }
    }

    /**
     * 获取验证码
     *
     * @param mobileNumber 手机号
     * @param verifyType   验证码类型
     * @param listener     结果回调
     */
    @Override
    public void getVerifyCodeWithPhoneNum(String mobileNumber, String verifyType, final MSmartListener listener) {
        // Needs a mobile-format number and a non-empty verify type; otherwise the listener gets
        // 1002 and no code is requested.
        Util.notNull(listener, "getVerifyCodeWithPhoneNum listener");
        if (!RegularManager.checkMobileNumber(mobileNumber) || TextUtils.isEmpty(verifyType)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            // The request is posted from the caller's thread; success completes the listener
            // without data.
            AsyncClient.post(Urls.command_get_mobile_verify, userRequest.getVerifyCode(mobileNumber, verifyType),
                    new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                    }.getType()) {
                        @Override
                        public void onSuccess(String rawJsonResponse, BaseResult response) {
                            listener.onComplete();
                        }

                        @Override
                        public void onFailure(MSmartError error) {
                            listener.onError(error.getErrorCode(), error.getErrorMsg());
                        }
                    });
        }
    }

    /**
     * 手机号注册
     *
     * @param mobileNumber 手机号
     * @param password     密码
     * @param verifyCode   验证码
     * @param parameters   扩展信息
     * @param listener     结果回调
     */
    @Override
    public void registerWithPhoneNum(final String mobileNumber, final String password,
                                     final String verifyCode, final String parameters, final MSmartListener listener) {
        // Requires a mobile-format number, a non-empty verify code and a password that passes
        // checkPassword; parameters is passed to the request builder unchecked.
        Util.notNull(listener, "registerWithPhoneNum listener");

        if (!RegularManager.checkMobileNumber(mobileNumber) || TextUtils.isEmpty(verifyCode)
                || !RegularManager.checkPassword(password)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            // The builder receives the arguments in the order number, code, parameters, password,
            // which differs from this method's parameter order.
            AsyncClient.post(Urls.command_register_mobile, userRequest.getUserMobileRegister(mobileNumber, verifyCode, parameters, password),
                    new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                    }.getType()) {
                        @Override
                        public void onSuccess(String rawJsonResponse, BaseResult response) {

                            listener.onComplete();
                        }

                        @Override
                        public void onFailure(MSmartError error) {
                            listener.onError(error.getErrorCode(), error.getErrorMsg());
                        }
                    });
        }
    }

    /**
     * 邮箱注册
     *
     * @param email      邮箱账号
     * @param password   密码
     * @param verifyCode 验证码
     * @param listener   结果回调
     */
    @Override
    public void registerWithEmail(final String email, final String password, final String verifyCode,
                                  final MSmartListener listener) {
        // E-mail registration needs a mail-format address, a valid password and a non-empty verify
        // code before the request is sent.
        Util.notNull(listener, "registerWithEmail listener");

        if (!RegularManager.checkMailRegular(email) || !RegularManager.checkPassword(password) || TextUtils.isEmpty(verifyCode)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            AsyncClient.post(Urls.command_register_email, userRequest.getUserEmailRegister(email, verifyCode, password),
                    new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                    }.getType()) {
                        @Override
                        public void onSuccess(String rawJsonResponse, BaseResult response) {
                            listener.onComplete();
                        }

                        @Override
                        public void onFailure(MSmartError error) {
                            // Failures are logged with the full error text before the listener is
                            // told.
                            LogUtils.e("MSmartUserUserManagerImpl", "registerWithEmail failed : " + error.toString());
                            listener.onError(error.getErrorCode(), error.getErrorMsg());
                        }
                    });
        }
    }

    /**
     * 登出
     *
     * @param listener 结果回调
     */
    @Override
    public void logout(final MSmartListener listener) {
        // Logout always ends in onComplete: success and failure both release the transport manager
        // and complete the listener, so the caller never receives onError from this method.
        Util.notNull(listener, "logout listener");
        AsyncClient.post(Urls.command_logout, userRequest.getUserLogout(),
                new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                }.getType()) {
                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult response) {
                        ((MSmartTransportManagerProxy) sdk.getTransportManager()).release();
                        listener.onComplete();
                    }

                    @Override
                    public void onFailure(MSmartError error) {
                        ((MSmartTransportManagerProxy) sdk.getTransportManager()).release();
                        listener.onComplete();
                    }
                });
    }


    /**
     * 获取SessionID
     *
     * @return 加密后的SessionId，未登录时为"0"
     */
    @Override
    public String getSessionId() {
        // Reads the stored session id, defaulting to an empty string when none has been saved.
        String origin = (String) SharedPreferencesUtils.getParam(context, Const.SP_KEY_SESSION_ID, "");
        // Stays "0" when no session is stored, giving callers a fixed value for the logged-out
        // state.
        String encodeSessionId = "0";
        if (!TextUtils.isEmpty(origin)) {
            // Only a non-empty stored session is passed through encodeAES; the encrypted text is
            // returned instead of the raw session.
            encodeSessionId = EncodeAndDecodeUtils.getInstance().encodeAES(origin, "YOUR_AES_KEY_HEX"); //set aes key by default
        }
        return encodeSessionId;
    }

    /**
     * 获取用户Id
     *
     * @return UserId
     */
    @Override
    public String getUserId() {
        // The stored value is cast to Long, so it must have been saved as a long; when nothing is
        // stored the default 0 is returned as "0".
        Long userId = (Long) SharedPreferencesUtils.getParam(context, Const.SP_KEY_USER_ID, 0L);
        return String.valueOf(userId);
    }

    /**
     * 重置邮箱密码
     *
     * @param email    邮箱
     * @param listener 结果回调
     */
    @Override
    public void resetEmailPwd(String email, final MSmartListener listener) {
        // Requires a mail-format address; the request then asks the server to reset that account's
        // password.
        Util.notNull(listener, "resetEmailPwd listener");
        if (!RegularManager.checkMailRegular(email)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            AsyncClient.post(Urls.command_reset_email_pwd, userRequest.getResetEmailPwd(email),
                    new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                    }.getType()) {
                        @Override
                        public void onSuccess(String rawJsonResponse, BaseResult response) {
                            listener.onComplete();
                        }

                        @Override
                        public void onFailure(MSmartError error) {
                            // Failures are logged with the error text before being forwarded.
                            LogUtils.e("MSmartUserUserManagerImpl", "reset email password failed : "
                                    + error.toString());
                            listener.onError(error.getErrorCode(), error.getErrorMsg());
                        }
                    });
        }
    }

    /**
     * 根据手机号码重置密码
     *
     * @param mobile      账号
     * @param verifyCode  验证码
     * @param newPassword 密码
     * @param listener    结果回调
     */
    @Override
    public void resetPhonePwd(String mobile, String verifyCode,
                              String newPassword, final MSmartListener listener) {
        Util.notNull(listener, "resetPhonePwd listener");
        // Two steps: the verify code is checked on a background thread, then a second request with
        // the token from that check sets the new password. Any bad input yields 1002 instead.
        if (RegularManager.checkMobileNumber(mobile) && !TextUtils.isEmpty(verifyCode) && RegularManager.checkPassword(newPassword)) {
            new AsyncTask<String, Void, String>() {

                @Override
                protected String doInBackground(String... params) {
                    // The verify check returns its result directly instead of through a callback,
                    // which is why it runs inside doInBackground rather than on the caller's
                    // thread.
                    BaseResult<Map<String, Object>> resendResult = userRequest.checkMobileVerifyCodeSync(mobile, verifyCode);
                    // A null result means no usable reply; the listener is told on the background
                    // thread with SDK_NETWORK_SERVER_ERROR and no reset request is sent.
                    if (resendResult == null) {
                        listener.onError(Code.SDK_NETWORK_SERVER_ERROR,
                                "connect server error , result is null");
                        return null;
                    }

                    // The numeric error code is compared as text, so a server code of 0 becomes
                    // "0" and selects the first case.
                    String errorCode = String.valueOf(resendResult.getErrorCode());
                    switch (errorCode) {
                        case "0":
                            // If the result is not a Map, the break inside the if is skipped and
                            // control falls through to default, which reports an error that quotes
                            // code "0".
                            if (resendResult.getResult() instanceof Map) {
                                Map<String, Object> obj = resendResult.getResult();
                                // The Authorization value from the check result is passed on as
                                // the user token of the reset request.
                                String author = (String) obj.get("Authorization");
                                sendResetPasswordRequest(newPassword, author, listener);
                                break;
                            }
                        default:
                            // Any nonzero server code is reported as SDK_NETWORK_SERVER_ERROR,
                            // with the server's code and message in the text.
                            listener.onError(Code.SDK_NETWORK_SERVER_ERROR, "params error! errorCode : "
                                    + errorCode + " | msg : " + resendResult.getMsg());
                            break;
                    }
                    return null;
                }
            }.execute();
        } else {
            listener.onError(1002, Code.getCodeMessage(1002));
        }
    }


    /**
     * 发送重置密码消息
     *
     * @param newPassword 密码
     * @param UserToken   用户Token
     * @param listener    结果回调
     */
    private void sendResetPasswordRequest(String newPassword, String UserToken, final MSmartListener listener) {
        // Second step of resetPhonePwd: posts the new password with the token; the result goes
        // straight to the caller's listener.
        AsyncClient.post(Urls.command_reset_pwd_mobile_midea, userRequest.getResetMobilePwd(newPassword, UserToken),
                new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                }.getType()) {
                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult response) {
                        listener.onComplete();
                    }

                    @Override
                    public void onFailure(MSmartError error) {
                        LogUtils.e("MSmartUserUserManagerImpl", "reset mobile password failed : "
                                + error.toString());
                        listener.onError(error.getErrorCode(), error.getErrorMsg());
                    }
                });
    }

    /**
     * 根据旧密码修改密码
     *
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     * @param listener    结果回调
     */
    @Override
    public void modifyPassword(String oldPassword, String newPassword, final MSmartListener listener) {
        // Both passwords must pass checkPassword; the format check runs before the equality check,
        // so two identical badly formed passwords report 1002, not 3105.
        Util.notNull(listener, "modifyPassword listener");
        if (!RegularManager.checkPassword(oldPassword)
                || !RegularManager.checkPassword(newPassword)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else if (oldPassword.equals(newPassword)) {
            listener.onError(3105, Code.getCodeMessage(3105));
        } else {
            AsyncClient.post(Urls.command_modify_password, userRequest.modifyPassword(oldPassword, newPassword),
                    new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                    }.getType()) {
                        @Override
                        public void onSuccess(String rawJsonResponse, BaseResult response) {
                            listener.onComplete();
                        }

                        @Override
                        public void onFailure(MSmartError error) {
                            LogUtils.e("MSmartUserUserManagerImpl", "modifyPassword failed : "
                                    + error.toString());
                            listener.onError(error.getErrorCode(), error.getErrorMsg());
                        }
                    });
        }
    }


    /**
     * Looks up a user by mobile or e-mail and completes the listener with the user info converted
     * to a map.
     */
    @Override
    public void searchUserByAccount(final String account, MSmartMapListener listener) {
        Util.notNull(listener, "searchUserByAccount listener");
        // Invalid input here reports 3106 rather than the 1002 used elsewhere, and returns before
        // any request is made.
        if (!RegularManager.checkMobileNumber(account) && !RegularManager.checkMailRegular(account)) {
            LogUtils.e("MSmartUserUserManagerImpl", "search user by account failed: params is invalid");
            listener.onError(3106, Code.getCodeMessage(3106));
            return;
        }
        AsyncClient.post(Urls.command_get_userinfo_by_account, userRequest.searchUserByAccount(account),
                new BaseJsonHttpResponseHandler<UserInfoGetResult>(new TypeToken<BaseResult<UserInfoGetResult>>() {
                }.getType()) {
                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult<UserInfoGetResult> response) {
                        UserInfoGetResult result = response.getResult();
                        listener.onComplete(Util.convertUserInfoGetResultToMap(result));
                    }

                    @Override
                    public void onFailure(MSmartError error) {
                        LogUtils.e("MSmartUserUserManagerImpl", "search user by account failed : code = " +
                                error.getErrorCode() + " | msg= " + error.getErrorMsg());
                        listener.onError(error.getErrorCode(), error.getErrorMsg());
                    }
                });
    }


    /**
     * Changes the account's mobile number. Only the new number and the verify code are checked;
     * oldPassword goes to the builder unchecked.
     */
    @Override
    public void modifyUserMobile(String oldPassword, String newMobile, String verifyCode,
                                 final MSmartListener listener) {
        Util.notNull(listener, "modifyUserMobile listener");
        if (!RegularManager.checkMobileNumber(newMobile) || TextUtils.isEmpty(verifyCode)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            // The true flag passed to modifyMobile is the only difference from
            // modifyUserMobilePwdNoEncode, which passes false with the same endpoint and handler.
            AsyncClient.post(Urls.command_user_mobile_modify, userRequest.modifyMobile(oldPassword, newMobile, verifyCode, true),
                    new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                    }.getType()) {
                        @Override
                        public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                            LogUtils.i("MSmartUserUserManagerImpl", "modifyUserMobile success! ");
                            listener.onComplete();
                        }

                        @Override
                        public void onFailure(MSmartError error) {
                            LogUtils.e("MSmartUserUserManagerImpl", "modifyUserMobile failed : code = " +
                                    error.getErrorCode() + " | msg= " + error.getErrorMsg());
                            listener.onError(error.getErrorCode(), error.getErrorMsg());
                        }
                    });
        }

    }


    /**
     * Same checks, endpoint and handlers as modifyUserMobile; only the false flag given to
     * modifyMobile differs.
     */
    @Override
    public void modifyUserMobilePwdNoEncode(final String oldPassword, final String newMobile, final String verifyCode,
                                            final MSmartListener listener) {
        Util.notNull(listener, "modifyUserMobile listener");
        if (!RegularManager.checkMobileNumber(newMobile) || TextUtils.isEmpty(verifyCode)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            AsyncClient.post(Urls.command_user_mobile_modify, userRequest.modifyMobile(oldPassword, newMobile, verifyCode, false),
                    new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                    }.getType()) {
                        @Override
                        public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                            LogUtils.i("MSmartUserUserManagerImpl", "modifyUserMobile success! ");
                            listener.onComplete();
                        }

                        @Override
                        public void onFailure(MSmartError error) {
                            LogUtils.e("MSmartUserUserManagerImpl", "modifyUserMobile failed : code = " +
                                    error.getErrorCode() + " | msg= " + error.getErrorMsg());
                            listener.onError(error.getErrorCode(), error.getErrorMsg());
                        }
                    });
        }
    }


    /**
     * Third-party login with an open id and access token; idsId and price are passed on unchecked,
     * and success completes the listener with the user-info map.
     */
    @Override
    public void loginQQ(final String openId, final String accessToken, String idsId,
                        String price, MSmartMapListener listener) {
        Util.notNull(listener, "loginQQ listener");
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // getUserLoginByQQ takes price before idsId, the reverse of this method's
                    // parameter order.
                    AsyncClient.post(Urls.command_login_QQ, userRequest.getUserLoginByQQ(openId, accessToken, price, idsId),
                            new BaseJsonHttpResponseHandler<UserInfoGetResult>(new TypeToken<BaseResult<UserInfoGetResult>>() {
                            }.getType()) {
                                @Override
                                public void onSuccess(String rawJsonResponse, BaseResult<UserInfoGetResult> response) {
                                    UserInfoGetResult result = response.getResult();
                                    // Managers are initialized before the user-info map is
                                    // delivered.
                                    initializeManagers();
                                    listener.onComplete(Util.convertUserInfoGetResultToMap(result));
                                }

                                @Override
                                public void onFailure(MSmartError error) {
                                    // On failure the error is reported and the transport manager
                                    // released.
                                    listener.onError(error.getErrorCode(), error.getErrorMsg());
                                    ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager()).release();
                                }
                            });
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Same checks as loginQQ, plus the parameters map; the request is built by getLoginQQ, which
     * takes idsId before price.
     */
    @Override
    public void loginQQWithAppInfo(final String openId, final String accessToken, String idsId,
                                   String price, Map<String, String> parameters, MSmartMapListener listener) {
        Util.notNull(listener, "loginQQWithAppInfo listener");

        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // Posts to the same endpoint as loginQQ with the extended body that includes
                    // the caller's parameters.
                    AsyncClient.post(Urls.command_login_QQ, userRequest.getLoginQQ(openId, accessToken, idsId, price, parameters),
                            new BaseJsonHttpResponseHandler<UserInfoGetResult>(new TypeToken<BaseResult<UserInfoGetResult>>() {
                            }.getType()) {
                                @Override
                                public void onSuccess(String rawJsonResponse, BaseResult<UserInfoGetResult> response) {
                                    UserInfoGetResult result = response.getResult();
                                    initializeManagers();
                                    listener.onComplete(Util.convertUserInfoGetResultToMap(result));
                                }

                                @Override
                                public void onFailure(MSmartError error) {
                                    listener.onError(error.getErrorCode(), error.getErrorMsg());
                                    ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager()).release();
                                }
                            });
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Third-party login that needs only a non-empty open id and access token; the request builder
     * takes price before idsId.
     */
    @Override
    public void loginWeChat(final String openId, final String accessToken, String idsId,
                            String price, MSmartMapListener listener) {
        Util.notNull(listener, "loginWeChat listener");

        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // Reply handling matches loginQQ: the user info is converted to a map after
                    // the managers are initialized.
                    AsyncClient.post(Urls.command_login_WeChat, userRequest.getUserLoginByWeChat(openId, accessToken, price, idsId),
                            new BaseJsonHttpResponseHandler<UserInfoGetResult>(new TypeToken<BaseResult<UserInfoGetResult>>() {
                            }.getType()) {
                                @Override
                                public void onSuccess(String rawJsonResponse, BaseResult<UserInfoGetResult> response) {
                                    UserInfoGetResult result = response.getResult();
                                    initializeManagers();
                                    listener.onComplete(Util.convertUserInfoGetResultToMap(result));
                                }

                                @Override
                                public void onFailure(MSmartError error) {
                                    listener.onError(error.getErrorCode(), error.getErrorMsg());
                                    ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager()).release();
                                }
                            });
                    return null;
                }

            }.execute();
        }
    }

    /**
     * Extended variant that adds the caller's parameters; getLoginWeChat takes idsId before price,
     * unlike getUserLoginByWeChat.
     */
    @Override
    public void loginWeChatWithAppInfo(final String openId, final String accessToken, String idsId,
                                       String price, Map<String, String> parameters, MSmartMapListener listener) {
        Util.notNull(listener, "loginWeChatWithAppInfo listener");

        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // Same endpoint as loginWeChat; success and failure handling mirror the other
                    // third-party logins.
                    AsyncClient.post(Urls.command_login_WeChat, userRequest.getLoginWeChat(openId, accessToken, idsId, price, parameters),
                            new BaseJsonHttpResponseHandler<UserInfoGetResult>(new TypeToken<BaseResult<UserInfoGetResult>>() {
                            }.getType()) {
                                @Override
                                public void onSuccess(String rawJsonResponse, BaseResult<UserInfoGetResult> response) {
                                    UserInfoGetResult result = response.getResult();
                                    initializeManagers();
                                    listener.onComplete(Util.convertUserInfoGetResultToMap(result));
                                }

                                @Override
                                public void onFailure(MSmartError error) {
                                    listener.onError(error.getErrorCode(), error.getErrorMsg());
                                    ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager()).release();
                                }
                            });
                    return null;
                }

            }.execute();
        }
    }

    /**
     * Restores the stored session into SstInitFactory and re-initializes the managers without any
     * network request; the listener always completes and never receives onError.
     */
    @Override
    public void updateUserSession(final MSmartListener listener) {
        Util.notNull(listener, "updateUserSession");
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // An empty string is used when no session is stored, and that value is still
                // handed to the factory.
                String sessionId = (String) SharedPreferencesUtils.getParam(context, Const.SP_KEY_SESSION_ID, "");
                SstInitFactory.INSTANCE.setSessionId(sessionId);
                // Runs on the AsyncTask background thread, so the managers are initialized and
                // onComplete is called off the main thread.
                initializeManagers();

                listener.onComplete();
                return null;
            }

        }.execute();
    }

    /**
     * 查询app版本更新信息
     *
     * @param appCode  appId
     * @param version  当前app版本号
     * @param listener 结果回调
     */
    @Override
    public void queryAppUpdateInfo(String appCode, String version, final MSmartListListener listener) {
        // The listener is not checked for null here; an empty appCode yields 1002, while version
        // is passed on unchecked.
        if (TextUtils.isEmpty(appCode)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            DeviceRequest request = new DeviceRequest();
            AsyncClient.post(Urls.command_app_update_check, request.appCheckUpdate(appCode, version),
                    new BaseJsonHttpResponseHandler<AppUpdateCheckResult>(new TypeToken<BaseResult<AppUpdateCheckResult>>() {
                    }.getType()) {
                        @Override
                        public void onSuccess(String rawJsonResponse, BaseResult<AppUpdateCheckResult> response) {
                            // Every container in the reply's list becomes one map through
                            // Util.convertAppUpdateInfoToMap; an empty server list completes the
                            // listener with an empty list.
                            AppUpdateCheckResult _AppUpdateCheckResult = response.getResult();
                            List<Map<String, Object>> updateBeanList = new ArrayList<>();
                            for (AppUpdateCheckResult.Container container : _AppUpdateCheckResult.getList()) {
                                updateBeanList.add(Util.convertAppUpdateInfoToMap(container));
                            }
                            listener.onComplete(updateBeanList);
                        }

                        @Override
                        public void onFailure(MSmartError error) {
                            LogUtils.e("MSmartUserUserManagerImpl",
                                    "query app update info failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                            listener.onError(error.getErrorCode(), error.getErrorMsg());
                        }
                    });
        }
    }

    /**
     * 查询第三方插件版本更新信息
     *
     * @param pluginId appId
     * @param listener 结果回调
     */
    @Override
    public void queryThirdPluginUpdateInfo(String pluginId, final MSmartListListener listener) {
        // No input is checked here; pluginId goes straight into the request body built by a new
        // DeviceRequest.
        DeviceRequest request = new DeviceRequest();
        AsyncClient.post(Urls.command_third_plugin_update_check, request.thirdPluginUpdateCheck(pluginId),
                new BaseJsonHttpResponseHandler<ThirdPluginUpdateCheckResult>(new TypeToken<BaseResult<ThirdPluginUpdateCheckResult>>() {
                }.getType()) {
                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult<ThirdPluginUpdateCheckResult> response) {
                        // Each container is converted with Util.convertThirdPluginUpdateInfoToMap
                        // in list order before the listener is called.
                        ThirdPluginUpdateCheckResult _ThirdPluginUpdateCheckResult = response.getResult();
                        List<Map<String, Object>> updateBeanList = new ArrayList<>();
                        for (ThirdPluginUpdateCheckResult.Container container : _ThirdPluginUpdateCheckResult.getList()) {
                            updateBeanList.add(Util.convertThirdPluginUpdateInfoToMap(container));
                        }
                        listener.onComplete(updateBeanList);
                    }

                    @Override
                    public void onFailure(MSmartError error) {
                        LogUtils.e("MSmartUserUserManagerImpl",
                                "query app update info failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                        listener.onError(error.getErrorCode(), error.getErrorMsg());
                    }
                });
    }

    /**
     * 查询app信息的
     *
     * @param appId          appId
     * @param signature      签名
     * @param appVersionFrom 当前版本
     */
    @Override
    public void getAppInfo(String appId, String signature, final String appVersionFrom,
                           final String deviceId, String appPlatform, final MSmartMapListener listener) {
        // appId, signature, deviceId and appPlatform must all be non-empty; appVersionFrom may be
        // empty and is passed through as given.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(signature)
                || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(appPlatform)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            DeviceRequest request = new DeviceRequest();
            AsyncClient.post(Urls.command_app_info_get, request.appInfoGet(appId, signature,
                    appVersionFrom, deviceId, appPlatform),
                    new BaseJsonHttpResponseHandler<AppInfoGetResult>(new TypeToken<BaseResult<AppInfoGetResult>>() {
                    }.getType()) {
                        @Override
                        public void onSuccess(String rawJsonResponse, BaseResult<AppInfoGetResult> response) {
                            // The single AppInfoGetResult is converted to one map for onComplete.
                            AppInfoGetResult appInfoGetResult = response.getResult();
                            listener.onComplete(Util.convertAppInfoToMap(appInfoGetResult));
                        }

                        @Override
                        public void onFailure(MSmartError error) {
                            LogUtils.e("MSmartUserUserManagerImpl",
                                    "get app info failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                            listener.onError(error.getErrorCode(), error.getErrorMsg());
                        }
                    });
        }
    }

    /**
     * 同步设备类型、用户设备列表及分享用户列表到本地数据库，返回第一个出现的错误
     */

    final MSmartError syncDevices() {
        // Cleared first so an error left by an earlier sync is not returned by this one.
        lastError = null;
        // get device type name
        typeListLatch = new CountDownLatch(1);
        // Only the type-list request is started through the main handler; the calling thread goes
        // straight on to the synchronous user-device request while it runs.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AsyncClient.post(Urls.command_appliance_type_list_get, new DeviceRequest().getDeviceTypeList(),
                        new BaseJsonHttpResponseHandler<ApplianceTypeListGetResult>(new TypeToken<BaseResult<ApplianceTypeListGetResult>>() {
                        }.getType()) {
                            @Override
                            public void onSuccess(String rawJsonResponse, BaseResult<ApplianceTypeListGetResult> response) {
                                ApplianceTypeListGetResult typeListResult  = response.getResult();
                                // Each device type in the reply is written to the device DB as a
                                // type-name row.
                                List<DataType> dataTypeList = typeListResult.getDataTypeList();
                                for (DataType data : dataTypeList) {
                                    DBManager.getInstance().getDeviceDB().insertDeviceTypeName(data.getDeviceTypeEntity());
                                }
                                // The latch is counted down on success and, below, on failure, so
                                // the await at the end returns whichever way the reply ends.
                                typeListLatch.countDown();
                            }

                            @Override
                            public void onFailure(MSmartError error) {
                                LogUtils.e("MSmartUserUserManagerImpl",
                                        "get device type list failed, errorCode = "
                                                + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                                // A type-list failure is recorded in lastError even though the
                                // other requests run on; it can be returned at the end.
                                lastError = error;
                                typeListLatch.countDown();
                            }
                        });
            }
        });

        // get user device list
        final List<String> userIds = new ArrayList<>();


        // Maps device SN to decrypted device id for the user's single devices; it is filled inside
        // the success handler and later handed to SstInitFactory.
        final ConcurrentHashMap<String,String> snMap = new ConcurrentHashMap<>();
        // The lastError check right after this call relies on the handler having run by the time
        // post returns.
        SyncClient.post(Urls.command_appliance_user_list_get, new DeviceRequest().getDeviceListByCurrentUser(),
                new BaseJsonHttpResponseHandler<ApplianceUserListGetResult>(new TypeToken<BaseResult<ApplianceUserListGetResult>>() {
                }.getType()) {
                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult<ApplianceUserListGetResult> response) {
                        ApplianceUserListGetResult result = response.getResult();

                        // The user id comes from shared preferences with -1 as the default when
                        // none is stored; the same lookup repeats through this handler.
                        List<UserDevice> oldDevices = DBManager.getInstance().getUserDeviceDB().queryUserDevicesByUserId((Long) SharedPreferencesUtils.getParam(context, Const.SP_KEY_USER_ID, -1L));

                        // All local records of the user are cleared first: for each old
                        // user-device row every device with its SN is deleted, then the row
                        // itself, so the server list replaces them.
                        for (UserDevice old : oldDevices) {
                            List<Device> olDev = DBManager.getInstance().getDeviceDB().queryAllDevicesBySN(old.getDevice_sn());
                            for (Device dev : olDev) {
                                DBManager.getInstance().getDeviceDB().deleteDeviceById(dev.getId());
                            }
                            DBManager.getInstance().getUserDeviceDB().deleteUserDeviceById(old.getId());
                        }

                        for (ApplianceUserListGetResult.Container container : result.getList()) {
                            // Only entries with user type 1 are stored; other entries are skipped.
                            if (container.getUserType() == 1) {
                                int subType = container.getDevice().getSubType();

                                //接口返回的二进制可能超出short范围,将其转为补码
                                if (subType < 0) {
                                    byte[] subTypeBytes = Util.shortToByte((short) subType);
                                    if (subTypeBytes[1] == (byte) 0xff) {
                                        subType = subType & 0x00ff;
                                        container.getDevice().setSubType((short) subType);
                                    }

                                }

                                // Each kept device is inserted under the current user id, with the
                                // entry's own user id passed as well.
                                DBManager.getInstance().getUserDeviceDB().insertDevice((Long) SharedPreferencesUtils.getParam(context, Const.SP_KEY_USER_ID, -1L),
                                        container.getDevice().getDeviceEntity(), container.getUserId());
                                // Entry ids whose user id equals the stored user id are collected;
                                // they form the request for the share list below, and a null user
                                // id is skipped.
                                if (container.getUserId() != null &&
                                        container.getUserId().equals((Long) SharedPreferencesUtils.getParam(context, Const.SP_KEY_USER_ID, -1L))) {
                                    userIds.add(container.getId());
                                }
                            }
                        }

                        // Reads back the single devices just stored for this user so their SN to
                        // device-id pairs can be collected.
                        List<DataDevice> singleDevs = DBManager.getInstance().getDeviceDB().queryAllDevByUserIdForSingle((Long) SharedPreferencesUtils.getParam(context, Const.SP_KEY_USER_ID, -1L));
                        List<Map<String,String>> contexts = new ArrayList<>();

                        // Filled by SN, so when two rows share an SN the later one's device id is
                        // kept.
                        for (DataDevice newDev: singleDevs) {
                            snMap.put(newDev.getSN(),newDev.getDecDeviceId());
                        }
                        // The list holds only snMap, so the loop below updates one device id per
                        // SN in the map.
                        contexts.add(snMap);
                        for (Map<String, String> ctx : contexts) {
                            for (Map.Entry<String,String> entry : ctx.entrySet()) {
                                DBManager.getInstance().getDeviceDB().updateDeviceIdBySingle(entry.getKey(),entry.getValue());
                            }

                        }
                    }

                    @Override
                    public void onFailure(MSmartError error) {
                        LogUtils.e("MSmartUserUserManagerImpl",
                                "get user device list failed, errorCode = "
                                        + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                        lastError = error;
                    }
                }, lastError);
        // On a user-list failure the method returns at once, skipping the SN update, the share
        // list and the latch await, so the type-list reply may still arrive after the return.
        if (lastError != null) {
            // user device list failed, no need to get share user list
            return lastError;
        }

        try {
            // Passes the SN map to the factory even when it is empty; an SstException is only
            // printed and the sync goes on.
            SstInitFactory.INSTANCE.setSNAndDeviceId(snMap);
        } catch (SstException e) {
            e.printStackTrace();
        }

        // get shared device
        if (userIds.size() > 0) {
            // Sent only when at least one owned device id was collected; it runs synchronously
            // like the user-device request.
            SyncClient.post(Urls.command_appliance_share_user_list,
                    userRequest.getShareUserList(userIds),
                    new BaseJsonHttpResponseHandler<ShareUserListGetResult>(new TypeToken<BaseResult<ShareUserListGetResult>>() {
                    }.getType()) {

                        @Override
                        public void onSuccess(String rawJsonResponse, BaseResult<ShareUserListGetResult> response) {
                            ShareUserListGetResult shareResult = response.getResult();
                            for (final ShareUserListGetResult.Container container : shareResult
                                    .getList()) {
                                // The SN for the new link row comes from the local device row for
                                // the appliance id, which the user-list step above has just
                                // written.
                                DataDevice dataDevice = DBManager.getInstance().getDeviceDB().queryDeviceByDeviceIdBySingle(container.getApplianceId());

                                // The new row links the share id, the device SN and the current
                                // user id, with -1 when no user id is stored.
                                DataUserDevice dataUserDevice = new DataUserDevice(
                                        container.getId(), dataDevice.getSN(),
                                        (Long) SharedPreferencesUtils.getParam(context, Const.SP_KEY_USER_ID, -1L));
                                DBManager.getInstance().getUserDeviceDB().insertUserDevice(dataUserDevice.getUserDeviceEntity());
                                // The shared user is stored in the user table alongside the link
                                // row.
                                DBManager.getInstance().getUserDB().insertUser(container.getDataUser().getUserEntity());
                            }
                        }

                        @Override
                        public void onFailure(MSmartError error) {
                            LogUtils.e("MSmartUserUserManagerImpl",
                                    "get shared device user list failed, errorCode = "
                                            + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                            // A share-list failure overwrites any earlier error in lastError.
                            lastError = error;
                        }
                    }, lastError);
        }
        try {
            // Blocks until the type-list handler has counted down; an interrupt is only printed
            // and the method goes on to return.
            typeListLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Returns null when all three requests succeeded, otherwise the error the last failing
        // handler stored.
        return lastError;
    }

}
