/*
 * Receives raw push message strings, checks them and routes each one by its numeric push code to
 * local database updates, EventBus posts and status notifications sent through the transport
 * manager proxy. handlePushMessage reads a JSON envelope whose "message" string becomes a
 * DataPush, and rejects it unless its user id matches the logged-in user id kept in shared
 * preferences. Several branches call the cloud through AsyncClient, or through the blocking
 * SyncClient inside an AsyncTask, before writing the results to DBManager tables. The private
 * appliance handlers search the logged-in user's local devices, and release shuts down four
 * manager proxies. The instance's only changing state is the newest accepted report timestamp, so
 * the same instance must handle every push for stale reports to be dropped.
 */
package com.branoro.msmartsdk.middleware.push.family;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.content.Device;
import com.branoro.msmartsdk.common.content.FamilyDevice;
import com.branoro.msmartsdk.common.content.FamilyUser;
import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataFamily;
import com.branoro.msmartsdk.common.datas.DataPush;
import com.branoro.msmartsdk.common.datas.DataPushApplianceActive;
import com.branoro.msmartsdk.common.datas.DataPushApplianceStatusReport;
import com.branoro.msmartsdk.common.datas.DataPushUserLogin;
import com.branoro.msmartsdk.common.datas.DataUser;
import com.branoro.msmartsdk.common.event.MakeApplianceReactivateEvent;
import com.branoro.msmartsdk.common.event.MakeLanDeviceOfflineEvent;
import com.branoro.msmartsdk.common.event.MakeLanDeviceOnlineEvent;
import com.branoro.msmartsdk.common.event.MakeWanDeviceOfflineEvent;
import com.branoro.msmartsdk.common.event.MakeWanDeviceOnlineEvent;
import com.branoro.msmartsdk.common.event.PushApplianceStatusReportEvent;
import com.branoro.msmartsdk.common.event.PushUserLoginEvent;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import de.greenrobot.event.EventBus;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.AsyncClient;
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.FamilyRequest;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.net.http.UserRequest;
import com.branoro.msmartsdk.common.net.http.models.ApplianceInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.ApplianceListGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.HomeGroup;
import com.branoro.msmartsdk.common.net.http.models.HomeMemberGetResult;
import com.branoro.msmartsdk.common.net.http.models.HomeNumberSearch;
import com.branoro.msmartsdk.common.net.http.models.UserInfoGetResult;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.middleware.plugin.TransportUtil;
import com.branoro.msmartsdk.middleware.proxy.MSmartDeviceManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartFamilyManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartPluginManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartServerManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartTransportManagerProxy;
import com.branoro.msmartsdk.middleware.push.MSmartPushManager;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MSmartFamilyPushManagerImpl implements MSmartPushManager {

    /**
     * Newest status-report timestamp accepted so far. It is compared as a string, so the initial
     * "0" lets through the first report unless that report's timestamp sorts at or below "0". The
     * value lives only in this instance, so a new manager object starts again from "0".
     */
    private String lastReportTimestamp = "0";

    /**
     * Builds the request bodies for the family lookup by id and the member-list call made when a
     * join response is accepted.
     */
    FamilyRequest familyRequest;

    /**
     * The application context taken from the SDK singleton. getLoginUserId reads shared
     * preferences through it, and the login-failure branch clears the session id through it.
     */
    protected Context mContext;

    /**
     * Request builders for the user lookups; mDeviceRequest builds the appliance list and
     * appliance info requests.
     */
    protected UserRequest mUserRequest;
    protected DeviceRequest mDeviceRequest;

    /**
     * Requires MSmartSDK to be set up first. When the SDK has no app context, the constructor
     * throws NullPointerException before creating any request builder.
     */
    public MSmartFamilyPushManagerImpl() {
        mContext = MSmartSDK.getInstance().getAppContext();
        if (mContext == null) {
            throw new NullPointerException("MSmart SDK is not initialized!");
        }
        mUserRequest = new UserRequest();
        mDeviceRequest = new DeviceRequest();
        familyRequest = new FamilyRequest();
    }

    /**
     * Always returns true once a message passes envelope parsing and the user check and its branch
     * runs without throwing. Work started through AsyncClient or the AsyncTask can still fail
     * after true is returned. Each rejection reports a coded message through notifyMessageFailure
     * before returning false.
     */
    @Override
    public boolean handlePushMessage(String pushMsg) {

        LogUtils.d("MSmartPushManagerImpl", "Receive message: " + pushMsg);

        // A null or empty string is rejected with code 3103 before any JSON parsing.
        if (TextUtils.isEmpty(pushMsg)) {
            LogUtils.e("handle push message failed: message is invalid");
            notifyMessageFailure(Code.getCodeMessage(3103));
            return false; // invalid
        }

        try {
            // The envelope must be a JSON object with a "message" member holding the push body;
            // malformed JSON throws and ends up in the outer catch, which reports 4058.
            JSONObject msg = new JSONObject(pushMsg);
            if (!msg.has("message")) {
                LogUtils.e("handle push message failed: message is invalid");
                notifyMessageFailure(Code.getCodeMessage(3103));
                return false;
            }
            // DataPush.parse returns null for a body it cannot read, which is reported as 4058
            // rather than 3103.
            DataPush push = DataPush.parse(msg.getString("message"));
            if (push == null) {
                LogUtils.e("handle push message failed: parse message failed");
                notifyMessageFailure(Code.getCodeMessage(4058));
                return false;
            }
            LogUtils.i("parse push : " + push.toString());

            // The push's user id string must equal the stored login user id written in decimal.
            // With nobody logged in, getLoginUserId gives -1, so only a push whose user id is "-1"
            // would pass. A mismatch is reported as 3104.
            if (!push.mUserId.equals(String.valueOf(getLoginUserId()))) {
                LogUtils.e("MSmartPushManagerImpl", "message is not compare with current user :  push user = "
                        + push.mUserId + " | login user = " + getLoginUserId());
                notifyMessageFailure(Code.getCodeMessage(3104));
                return false;
            }
            // Each case casts push to the subtype it needs or reads fields from getResponse(). A
            // wrong subtype, a missing key or a non-numeric homegroupId throws, and the outer
            // catch turns that into a 4058 failure and returns false; cases with their own
            // try/catch only log.
            switch (push.getPushCode()) {
                case 6000:
                    LogUtils.d("MSmartPushManagerImpl", "handle user login : " + push.toString());
                    // Fetches the user info with the current session. Success leaves everything
                    // unchanged; only a failed request clears the session and forwards the login
                    // push.
                    AsyncClient.post(Urls.command_user_info_get,
                            mUserRequest.getUserInfo(),
                            new BaseJsonHttpResponseHandler<UserInfoGetResult>(
                                    new TypeToken<BaseResult<UserInfoGetResult>>() {
                                    }.getType()) {
                                @Override
                                public void onSuccess(String s, BaseResult<UserInfoGetResult> result) {
                                    // do nothing
                                }

                                @Override
                                public void onFailure(MSmartError error) {
                                    // The session id is overwritten with an empty string before
                                    // the event is posted, so listeners of PushUserLoginEvent
                                    // already see no session. The debug line reads it back; its
                                    // default text appears only when the key is missing.
                                    SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_SESSION_ID,
                                            "");
                                    LogUtils.d("MSmartPushManagerImpl", "remove session : " + SharedPreferencesUtils.getParam
                                            (mContext, Const.SP_KEY_SESSION_ID, "get session invalid"));
                                    EventBus.getDefault().post(new PushUserLoginEvent(
                                            (DataPushUserLogin) push));
                                    // Releases the device, plugin, server and family managers once
                                    // the login push has been forwarded.
                                    MSmartFamilyPushManagerImpl.this.release();
                                }
                            }
                    );
                    break;
                case 6001:
                    LogUtils.d("MSmartPushManagerImpl", "handle appliance report : " + push.toString());
                    // A report without a timestamp skips the ordering check and is always posted.
                    // A report with one is posted only if its timestamp sorts after the last
                    // accepted one: with "1700000000" stored, "1700000005" passes and is stored,
                    // while an equal or lower value is logged and dropped.
                    DataPushApplianceStatusReport report = (DataPushApplianceStatusReport)push;
                    if (!TextUtils.isEmpty(report.mTimeStamp)) {
                        if (report.mTimeStamp.compareTo(lastReportTimestamp) > 0) { // new report
                            lastReportTimestamp = report.mTimeStamp;
                        } else { // drop old report
                            LogUtils.e("Receive data report push message,but timestamp is lower than last report!");
                            // This break leaves the switch, so the dropped report never reaches
                            // the EventBus post below.
                            break;
                        }
                    }
                    EventBus.getDefault().post(new PushApplianceStatusReportEvent(report));
                    break;
                case 6002:
                    handleApplianceOnline(push);
                    break;
                case 6003:
                    handleApplianceOffline(push);
                    break;
                case 6004:
                    handleApplianceReactivate(push);
                    break;
                case 6005:
                    LogUtils.d("MSmartPushManagerImpl", "handle pro to base : " + push.toString());
                    // The id is split on "/": "a/b/c/d" gives four parts and goes to the plugin
                    // transport, while "a/b/c" gives three and is sent to the app as status 6115.
                    if (push.mId.split("/").length > 3) {
                        LogUtils.d("MSmartPushManagerImpl", "handle pro to base : to plugin!");
                        TransportUtil.handlePro2BasePush(push.getResponse());
                    }
                    else {
                        LogUtils.d("MSmartPushManagerImpl", "handle pro to base : to APP!");
                        ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager()).notifyStatus(6115, push.getResponse());
                    }
                    break;
                case 6006: {
                    LogUtils.d("MSmartPushManagerImpl", "handle delete family : " + push.toString());
                    // homegroupId must be a numeric string. Long.parseLong throws on anything
                    // else, and that exception reaches the outer catch before any notification is
                    // sent.
                    String homegroupId = (String) push.getResponse().get("homegroupId");
                    DBManager.getInstance().getFamilyDB().deleteFamilyKeepAssignUserInUserTable(getLoginUserId(), Long.parseLong(homegroupId));
                    // The transport is released only when the deleted family is the one currently
                    // selected; the 6008 notification is sent in either case.
                    if (homegroupId.equalsIgnoreCase(String.valueOf(getCurrentFamilyId()))) {
                        ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager()).release();
                    }
                    ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager()).notifyStatus(6008, push.getResponse());
                    break;
                }
                case 6007: {
                    LogUtils.d("MSmartPushManagerImpl", "handle delete family member : " + push.toString());
                    String homegroupId1 = (String) push.getResponse().get("homegroupId");
                    String loginAccount = (String) push.getResponse().get("loginAccount");
                    // The member is looked up locally by login account. An unknown account changes
                    // nothing in the database, but status 6009 is still sent.
                    DataUser user = DBManager.getInstance().getUserDB().queryUserByAccount(loginAccount);
                    Long userId = getLoginUserId();
                    if (user != null) {
                        // When the removed member is the logged-in user, the whole family is
                        // deleted locally; otherwise only that member's family link and user row
                        // are removed.
                        if (user.getUserId().equals(userId)) {
                            DBManager.getInstance().getFamilyDB().deleteFamily(Long.parseLong(homegroupId1));
                        } else {
                            DBManager.getInstance().getFamilyUserDB().deleteFamilyUser(Long.parseLong(homegroupId1), user.getUserId());
                            DBManager.getInstance().getUserDB().deleteUser(user.getUserId());
                        }
                    }
                    ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager()).notifyStatus(6009, push.getResponse());
                    break;
                }
                case 6008:
                    LogUtils.d("MSmartPushManagerImpl", "handle join family request: " + push.toString());
                    ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager()).notifyStatus(6010, push.getResponse());
                    break;
                case 6009:
                    LogUtils.d("MSmartPushManagerImpl", "handle join family response : " + push.toString());
                    // Runs on a background thread because the SyncClient calls block until their
                    // handlers have run. The fields below carry results from those handlers back
                    // to the code that follows each call, and doInBackground returns the last
                    // error, or null.
                    new AsyncTask() {

                        // Holds the most recent request failure. Each onFailure overwrites it, so
                        // only the last error survives.
                        MSmartError e = null;
                        Long userId = null;
                        BaseResult<UserInfoGetResult> userInfoGetResult = null;

                        @Override
                        protected Object doInBackground(Object[] params) {
                            try {
                                // The response must hold a Boolean "accept", a "memAccount" string
                                // and a "homegroupId" string. A missing "accept" makes the
                                // unboxing cast throw NullPointerException, which the catch below
                                // does not handle because it only catches MSmartError.
                                boolean accept = (boolean) push.getResponse().get("accept");
                                String accountNumber = (String) push.getResponse().get("memAccount");
                                String homegroupId = (String) push.getResponse().get("homegroupId");
                                if (accept) {
                                    // Looks up the accepted member by account. Because the call is
                                    // synchronous, userId and userInfoGetResult are already set,
                                    // or still null, when the next comparison runs.
                                    SyncClient.post(Urls.command_get_userinfo_by_account,
                                            mUserRequest.searchUserByAccount(accountNumber),
                                            new BaseJsonHttpResponseHandler<UserInfoGetResult>(
                                                    new TypeToken<BaseResult<UserInfoGetResult>>() {
                                                    }.getType()) {
                                                @Override
                                                public void onSuccess(String s, BaseResult<UserInfoGetResult> result) {
                                                    userId = result.getResult().getId();
                                                    userInfoGetResult = result;
                                                }

                                                @Override
                                                public void onFailure(MSmartError error) {
                                                    e = error;
                                                }
                                            }
                                    );
                                    // Long.equals(null) is false, so a failed lookup skips this
                                    // branch. The null check on userInfoGetResult then also skips
                                    // the else-branch, leaving the database unchanged.
                                    if (getLoginUserId().equals(userId)) { // the one who accept join family request is myself.
                                        // The logged-in user joined, so the family record, its
                                        // appliances and its member list are each fetched and
                                        // stored locally. The three requests are independent: a
                                        // failure in one is logged and recorded in e, and the
                                        // remaining requests still run.
                                        SyncClient.post(Urls.command_homegroup_id_search,
                                                familyRequest.searchFamilyByFamilyId(homegroupId),
                                                new BaseJsonHttpResponseHandler<HomeGroup<HomeNumberSearch>>(
                                                        new TypeToken<BaseResult<HomeGroup<HomeNumberSearch>>>() {
                                                        }.getType()) {
                                                    @Override
                                                    public void onSuccess(String s, BaseResult<HomeGroup<HomeNumberSearch>> result) {
                                                        // The family is stored for the logged-in user with
                                                        // role 1002 and with the default-family flag false.
                                                        DataFamily dataFamily = result.getResult().getHomegroup().getDataFamily();
                                                        DBManager.getInstance().getFamilyDB()
                                                                .insertFamily(getLoginUserId(), 1002, dataFamily.getFamilyEntity(), false);
                                                    }

                                                    @Override
                                                    public void onFailure(MSmartError error) {
                                                        LogUtils.e("MSmartPushManagerImpl", "search family by family id failed : code = "
                                                                +error.getErrorCode() + " | msg = "+error.getErrorMsg());
                                                        e = error;
                                                    }
                                                },
                                                e
                                        );
                                        SyncClient.post(Urls.command_appliance_list_get,
                                                mDeviceRequest.getApplianceListByHomeId(homegroupId),
                                                new BaseJsonHttpResponseHandler<ApplianceListGetResult>(
                                                        new TypeToken<BaseResult<ApplianceListGetResult>>() {
                                                        }.getType()) {
                                                    @Override
                                                    public void onSuccess(String s, BaseResult<ApplianceListGetResult> baseResult) {
                                                        // Each appliance in the family's list is stored
                                                        // under the joined family id, keeping its activation
                                                        // flag.
                                                        for (DataDevice device : baseResult.getResult().getList()) {
                                                            DBManager.getInstance().getDeviceDB()
                                                                    .insertDevice(Long.parseLong(homegroupId), device.getDeviceEntity(), device.isActivated());
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(MSmartError error) {
                                                        LogUtils.e("MSmartPushManagerImpl", "join family failed : getApplianceListByHomeId failed, errorCode =  "
                                                                + error.getErrorCode() + ", errorMsg =" + error.getErrorMsg());
                                                        e = error;
                                                    }
                                                }, e);
                                        SyncClient.post(Urls.command_get_homegroup_member,
                                                familyRequest.getFamilyMemberList(homegroupId),
                                                new BaseJsonHttpResponseHandler<HomeMemberGetResult>(
                                                        new TypeToken<BaseResult<HomeMemberGetResult>>() {
                                                        }.getType()) {
                                                    @Override
                                                    public void onSuccess(String s, BaseResult<HomeMemberGetResult> baseResult) {
                                                        // Each member is stored as a user row and then
                                                        // linked to the family with the role id from the
                                                        // server and the default-family flag false.
                                                        for (HomeMemberGetResult.Container userInfo : baseResult.getResult().getList()) {
                                                            DBManager.getInstance().getUserDB().insertUser(userInfo.getUser());
                                                            FamilyUser familyUser = new FamilyUser();
                                                            familyUser.setFamily_id(Long.parseLong(homegroupId));
                                                            familyUser.setUser_id(userInfo.getUser().getUser_id());
                                                            familyUser.setRole_id(userInfo.getRoleId());
                                                            familyUser.setIs_default_family(false);
                                                            DBManager.getInstance().getFamilyUserDB().insertFamilyUser(familyUser);
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(MSmartError error) {
                                                        LogUtils.e("MSmartPushManagerImpl", "join family failed : getHomeMemberList failed, errorCode =  "
                                                                + error.getErrorCode() + ", errorMsg =" + error.getErrorMsg());
                                                        e = error;
                                                    }
                                                }, e);
                                    } else if (userInfoGetResult != null) {
                                        // Another user joined: only that user's link with role
                                        // 1002 and their user row are stored locally, using the
                                        // result of the earlier lookup.
                                        FamilyUser familyUser = new FamilyUser();
                                        familyUser.setFamily_id(Long.parseLong(homegroupId));
                                        familyUser.setIs_default_family(false);
                                        familyUser.setRole_id(1002);
                                        familyUser.setUser_id(userId);
                                        DBManager.getInstance().getFamilyUserDB().insertFamilyUser(familyUser);
                                        DBManager.getInstance().getUserDB().insertUser(userInfoGetResult.getResult().getUser());
                                    }
                                }
                                ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager())
                                        .notifyStatus(6011, push.getResponse());
                            } catch (MSmartError error) {
                                e = error;
                            }
                            return e;
                        }
                    }.execute();

                    break;
                case 6010:
                    LogUtils.d("MSmartPushManagerImpl", "handle invite family member request : " + push.toString());
                    ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager())
                            .notifyStatus(6012, push.getResponse());
                    break;
                case 6011:
                    LogUtils.d("MSmartPushManagerImpl", "handle invite family member response : " + push.toString());
                    try {
                        // The response must hold a Boolean "accept" and the strings "loginAccount"
                        // and "homegroupId". The local try/catch logs a bad cast or a missing key,
                        // and then no notification is sent.
                        boolean accept = (boolean) push.getResponse().get("accept");
                        final String loginAccount1 = (String) push.getResponse().get("loginAccount");
                        final String homegroupId1 = (String) push.getResponse().get("homegroupId");
                        if (accept) {
                            // When the invitation was accepted, the invited user is looked up by
                            // account, and the user row and a role 1002 family link are stored in
                            // the success handler. A failed lookup is only logged.
                            AsyncClient.post(Urls.command_get_userinfo_by_account,
                                    mUserRequest.searchUserByAccount(loginAccount1),
                                    new BaseJsonHttpResponseHandler<UserInfoGetResult>(
                                            new TypeToken<BaseResult<UserInfoGetResult>>() {
                                            }.getType()) {
                                        @Override
                                        public void onSuccess(String s, BaseResult<UserInfoGetResult> result) {
                                            FamilyUser familyUser = new FamilyUser();
                                            familyUser.setFamily_id(Long.parseLong(homegroupId1));
                                            familyUser.setIs_default_family(false);
                                            familyUser.setRole_id(1002);
                                            familyUser.setUser_id(result.getResult().getId());
                                            DBManager.getInstance().getFamilyUserDB().insertFamilyUser(familyUser);
                                            DBManager.getInstance().getUserDB().insertUser(result.getResult().getUser());
                                        }

                                        @Override
                                        public void onFailure(MSmartError error) {
                                            LogUtils.d("MSmartPushManagerImpl", "search userInfo by account failed : code = "
                                            +error.getErrorCode() + "|msg = "+error.getErrorMsg());
                                        }
                                    }
                            );
                        }
                        ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager())
                                .notifyStatus(6013, push.getResponse());
                    } catch (Exception e) {
                        LogUtils.d(e.getMessage());
                    }
                    break;
                case 6012:
                    LogUtils.d("MSmartPushManagerImpl", "handle quit family : " + push.toString());
                    try {
                        String homegroupId1 = (String) push.getResponse().get("homegroupId");
                        String accountNumber = (String) push.getResponse().get("loginAccount");
                        // The quitting member must exist locally and be linked to the family. If
                        // either lookup returns null, the dereference throws, the catch logs it,
                        // and status 6014 is not sent.
                        DataUser user1 = DBManager.getInstance().getUserDB().queryUserByAccount(accountNumber);
                        FamilyUser familyUser = DBManager.getInstance().getFamilyUserDB()
                                .queryFamilyUserByFamilyIdAndUserId(Long.parseLong(homegroupId1), user1.getUserId());
                        // The family link is removed first and the user row second, both using ids
                        // taken from the stored records.
                        DBManager.getInstance().getFamilyUserDB().deleteFamilyUser(familyUser.getFamily_id(), familyUser.getUser_id());
                        DBManager.getInstance().getUserDB().deleteUser(user1.getUserId());
                        ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager())
                                .notifyStatus(6014, push.getResponse());
                    } catch (Exception e) {
                        LogUtils.d(e.getMessage());
                    }
                    break;
                case 6016:
                    LogUtils.d("MSmartPushManagerImpl", "handleFamilyAddDevice : " + push.toString());
                    try {
                        // Fetches the appliance's bound info, then builds a Device and a
                        // FamilyDevice from it. The status 6109 notification comes only from the
                        // callbacks: on success it carries the added device fields, and on failure
                        // it carries the raw push response.
                        final String applianceId = (String) push.getResponse().get("applianceId");
                        final String homegroupId = (String) push.getResponse().get("homegroupId");
                        AsyncClient.post(Urls.command_appliance_info_bind_get, mDeviceRequest.appliancesInfoGet(applianceId)
                                , new BaseJsonHttpResponseHandler<ApplianceInfoGetResult>(
                                new TypeToken<BaseResult<ApplianceInfoGetResult>>() {
                                }.getType()) {
                            @Override
                            public void onSuccess(String rawJsonData, BaseResult<ApplianceInfoGetResult> response) {
                                LogUtils.i("MSmartPushManagerImpl", "appliance batch info get success");
                                ApplianceInfoGetResult result = response.getResult();
                                Device device = new Device();
                                device.setDevice_sn(result.getSn());
                                device.setDevice_id(applianceId);
                                device.setDevice_name(result.getName());
                                // The SSID is derived from the serial number and type through
                                // Util; the protocol version is stored as 0.
                                device.setDevice_ssid(Util.getSSIDFromSN(result.getSn(), result.getType()));
                                device.setDevice_type(result.getType());
                                device.setDevice_protocol_version(Byte.parseByte("0"));
                                device.setDevice_sub_type(result.getModelNumber());
                                device.setIs_wan_online(result.isOnline());
                                device.setDevice_description(result.getDes());
                                DBManager.getInstance().getDeviceDB().insertDevice(Long.parseLong(homegroupId),
                                        device, result.isActivated());
                                FamilyDevice familyDevice = new FamilyDevice();
                                familyDevice.setIs_activated(result.isActivated());
                                familyDevice.setFamily_id(Long.parseLong(homegroupId));
                                familyDevice.setDevice_sn(result.getSn());
                                DBManager.getInstance().getFamilyDeviceDB().insertFamilyDevice(familyDevice);
                                // Only for the currently selected family is the newly stored
                                // device read back by id and marked online over LAN through the
                                // EventBus.
                                if (homegroupId.equalsIgnoreCase(String.valueOf(getCurrentFamilyId()))) {
                                    DataDevice dataDevice = DBManager.getInstance().getDeviceDB().
                                            queryDeviceByDeviceId((String) push.getResponse().get("applianceId"));
                                    if (dataDevice != null) {
                                        EventBus.getDefault().post(new MakeLanDeviceOnlineEvent(dataDevice));
                                    }
                                }

                                Map<String, Object> responseMap = push.getResponse();
                                device.setDevice_protocol_version(Byte.parseByte("0"));
                                device.setDevice_description(result.getDes());
                                DBManager.getInstance().getDeviceDB().insertDevice(Long.parseLong(homegroupId), device, result.isActivated());

                                // Adds the device fields to the push response map itself, so the
                                // 6109 listener receives the original push keys together with
                                // these values. isOnline is true when the device is online over
                                // either LAN or WAN.
                                responseMap.put("SN", device.getDevice_sn());
                                responseMap.put("deviceName", device.getDevice_name());
                                responseMap.put("deviceType",
                                        Util.convertDeviceTypeToString(device.getDevice_type()));
                                responseMap.put("deviceSubType", device.getDevice_sub_type());
                                responseMap.put("deviceSSID", device.getDevice_ssid());
                                responseMap.put("isOnline", device.getIs_lan_online() || device.getIs_wan_online());
                                responseMap.put("isAdded", true);
                                responseMap.put("isActivated", result.isActivated());
                                responseMap.put("deviceDes", device.getDevice_description());
                                ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager()).notifyStatus(6109, responseMap);

                            }

                            @Override
                            public void onFailure(MSmartError error) {
                                // On failure the listener still gets status 6109, but with only
                                // the original push fields.
                                LogUtils.e("MSmartPushManagerImpl", "activate failed :Code  =" + error.getErrorCode() + "   msg = " + error.getErrorMsg());
                                ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager()).notifyStatus(6109, push.getResponse());
                            }
                        });
                    } catch (Exception e) {
                        LogUtils.d(e.getMessage());
                    }
                    break;
                case 6017:
                    LogUtils.d("MSmartPushManagerImpl", "handleFamilyDeleteDevice : " + push.toString());
                    try {
                        String homegroupId = (String) push.getResponse().get("homegroupId");
                        // Both lookups run before the checks. A device missing locally, or a
                        // logged-in user whose role in the family is not 1002, leaves the switch
                        // without any change or notification.
                        DataDevice dataDevice = DBManager.getInstance().getDeviceDB().
                                queryDeviceByDeviceId((String) push.getResponse().get("applianceId"));
                        FamilyUser familyUser = DBManager.getInstance().getFamilyUserDB()
                                .queryFamilyUserByFamilyIdAndUserId(Long.parseLong(homegroupId), getLoginUserId());
                        if (dataDevice == null) {
                            LogUtils.d("MSmartPushManagerImpl", "handleFamilyDeleteDevice : the device not in local!");
                            break;
                        }
                        if (familyUser == null || familyUser.getRole_id() != 1002) break;
                        // Devices in the selected family are first taken offline on both LAN and
                        // WAN, with false as the second argument, before their rows are deleted.
                        if (homegroupId.equalsIgnoreCase(String.valueOf(getCurrentFamilyId()))) {
                            EventBus.getDefault().post(new MakeLanDeviceOfflineEvent(dataDevice, false));
                            EventBus.getDefault().post(new MakeWanDeviceOfflineEvent(dataDevice, false));
                        }
                        String sn = dataDevice.getSN();
                        // The family-device link is removed only after the device row has been
                        // deleted successfully. Status 6110 is sent whether or not that delete
                        // succeeded.
                        if (DBManager.getInstance().getDeviceDB().deleteDevice(Long.parseLong(homegroupId), sn)) {
                            DBManager.getInstance().getFamilyDeviceDB().deleteFamilyDeviceBySN(sn);
                        }
                        ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager())
                                .notifyStatus(6110, push.getResponse());
                    } catch (Exception e) {
                        LogUtils.d(e.getMessage());
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtils.e("handle push message failed: " + e.toString());
            notifyMessageFailure(Code.getCodeMessage(4058));
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Releases the device, plugin, server and family manager proxies in that order. The transport
     * manager is left running, so notifyStatus still works afterwards.
     */
    @Override
    public void release() {

        ((MSmartDeviceManagerProxy) MSmartSDK.getInstance().getDeviceManager()).release();
        ((MSmartPluginManagerProxy) MSmartSDK.getInstance().getPluginManager()).release();
        ((MSmartServerManagerProxy) MSmartSDK.getInstance().getServerManager()).release();
        ((MSmartFamilyManagerProxy) MSmartSDK.getInstance().getFamilyManager()).release();

        LogUtils.i("MSmartPushManagerImpl", "MSmartFamilyPushManagerImpl release");
    }

    /**
     * Finds the first local device whose getDecDeviceId equals the push's applianceId, compared
     * case-sensitively, and posts a WAN-online event carrying the push's pushMessage text. An
     * unknown id does nothing and sends no notification.
     */
    private void handleApplianceOnline(DataPush push) {
        LogUtils.d("MSmartPushManagerImpl", "handle appliance online : " + push.toString());
        DataDevice device = null;
        String decDeviceId = (String) push.getResponse().get("applianceId");
        String pushMessage = (String) push.getResponse().get("pushMessage");
        // Scans every device stored for the logged-in user. A device whose getDecDeviceId is null
        // would throw here, and that exception reaches the caller's outer catch.
        List<DataDevice> deviceList = getLocalDevices();
        for (DataDevice d : deviceList) {
            if (d.getDecDeviceId().equals(decDeviceId)) {
                device = d;
                break;
            }
        }
        if (device != null) {
            device.setPushMessage(pushMessage);
            EventBus.getDefault().post(new MakeWanDeviceOnlineEvent(device));
        }
        return;
    }

    /**
     * Mirrors handleApplianceOnline, posting MakeWanDeviceOfflineEvent with true as its second
     * argument. The family delete-device branch posts the same event with false.
     */
    private void handleApplianceOffline(DataPush push) {
        LogUtils.d("MSmartPushManagerImpl", "handle appliance offline : " + push.toString());
        DataDevice device = null;
        String decDeviceId = (String) push.getResponse().get("applianceId");
        String pushMessage = (String) push.getResponse().get("pushMessage");
        List<DataDevice> deviceList = getLocalDevices();
        for (DataDevice d : deviceList) {
            if (d.getDecDeviceId().equals(decDeviceId)) {
                device = d;
                break;
            }
        }
        if (device != null) {
            device.setPushMessage(pushMessage);
            EventBus.getDefault().post(new MakeWanDeviceOfflineEvent(device, true));
        }
        return;
    }

    /**
     * Unlike the online and offline handlers, this one matches the id ignoring case, so "AB12"
     * matches a stored "ab12". A matching device has its family-device link removed by serial
     * number. Status 6004 is sent whether or not a device was found.
     */
    private void handleApplianceReactivate(DataPush push) {
        LogUtils.d("MSmartPushManagerImpl", "handleApplianceReactivate push:" + push.toString());
        DataDevice deviceRemove = null;
        DataPushApplianceActive active = (DataPushApplianceActive) push;
        boolean isNewFamilyExist = false;
        boolean isOldFamilyExist = false;
        String decDeviceId = active.mApplianceId;
        List<DataDevice> deviceList = getLocalDevices();
        for (DataDevice d : deviceList) {
            if (d.getDecDeviceId().equalsIgnoreCase(decDeviceId)) {
                deviceRemove = d;
                break;
            }
        }
        if (deviceRemove != null) {
            LogUtils.d("MSmartPushManagerImpl", "find device in SQL,remove : " + deviceRemove.toString());

            String sn = deviceRemove.getSN();
            // The link row is deleted before the families are checked. A false result is only
            // logged below and stops nothing.
            boolean isDeleteFamilyDevice = DBManager.getInstance().getFamilyDeviceDB().deleteFamilyDeviceBySN(sn);

            // Scans the logged-in user's families to see whether the old and new family ids from
            // the push are among them. mFamilyIdNew and mFamilyIdOld must be non-null, because
            // equals is called on them.
            List<DataFamily> dataFamilies = DBManager.getInstance().getFamilyDB().queryAllFamilies(getLoginUserId());
            for (DataFamily dataFamily : dataFamilies) {
                if (active.mFamilyIdNew.equals(String.valueOf(dataFamily.getFamilyId()))) {
                    isNewFamilyExist = true;
                }
                if (active.mFamilyIdOld.equals(String.valueOf(dataFamily.getFamilyId()))) {
                    isOldFamilyExist = true;
                }
            }
            // The reactivate event is posted only when the device moved out of one of this user's
            // families into a family the user is not in. For example, with families {1, 2}, old 1
            // and new 3 posts the event, while old 1 and new 2 does not.
            if(!isNewFamilyExist && isOldFamilyExist){
                EventBus.getDefault().post(new MakeApplianceReactivateEvent(deviceRemove));
            }
            LogUtils.i("MSmartPushManagerImpl","isNewFamilyExist = "+isNewFamilyExist+ ", isOldFamilyExist = " +isOldFamilyExist);
            if (!isDeleteFamilyDevice) {
                LogUtils.e("removeDeviceFromSQL  failed");
            }

        }
        ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager())
                .notifyStatus(6004,push.getResponse());
        return;
    }

    /**
     * Reads the selected family id from shared preferences, falling back to
     * DataFamily.INVALID_FAMILY_ID. The cast expects the stored value to be a Long. Branches
     * compare its decimal string to a push homegroupId ignoring case.
     */
    static Long getCurrentFamilyId() {
        return (Long) SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(),
                Const.SP_KEY_CURRENT_FAMILY_ID, DataFamily.INVALID_FAMILY_ID);
    }

    /**
     * Wraps the failure text under the key "msg" and sends it as status 6007 through the transport
     * manager proxy.
     */
    private static void notifyMessageFailure(String failMsg) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("msg", failMsg);
        ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager())
                .notifyStatus(6007, map);
    }

    /**
     * Returns the stored login user id, or -1 when none has been stored. Callers compare it with
     * Long.equals or as a decimal string.
     */
    final Long getLoginUserId() {
        return (Long) SharedPreferencesUtils.getParam(mContext, Const.SP_KEY_USER_ID, -1L);
    }

    /**
     * Returns every device stored for the logged-in user; the appliance handlers search this list
     * for a device id.
     */
    private List<DataDevice> getLocalDevices() {
        return DBManager.getInstance().getDeviceDB().
                queryAllDevicesByUserId(getLoginUserId());
    }
}
