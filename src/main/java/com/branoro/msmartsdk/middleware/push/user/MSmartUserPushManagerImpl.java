/*
 * Handles push messages for the logged-in user: the JSON text's "message" field is parsed into a
 * DataPush, checked against the user id stored in shared preferences, and dispatched by its push
 * code. Depending on the code, a handler posts EventBus events, calls the server through
 * AsyncClient, writes users, friends, devices and user-device links through DBManager, and reports
 * outcomes through the transport manager proxy's notifyStatus. Failures are reported as status
 * 6007 by notifyErrorMessage. lastReportTimeStamp is the only state kept between calls, and the
 * constructor needs the SDK to be initialized first.
 */
package com.branoro.msmartsdk.middleware.push.user;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.content.Device;
import com.branoro.msmartsdk.common.content.UserDevice;
import com.branoro.msmartsdk.common.content.UserFriend;
import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataPush;
import com.branoro.msmartsdk.common.datas.DataPushApplianceActive;
import com.branoro.msmartsdk.common.datas.DataPushApplianceStatusReport;
import com.branoro.msmartsdk.common.datas.DataPushPro2Base;
import com.branoro.msmartsdk.common.datas.DataPushUserLogin;
import com.branoro.msmartsdk.common.event.MakeApplianceReactivateEvent;
import com.branoro.msmartsdk.common.event.MakeLanDeviceOnlineEvent;
import com.branoro.msmartsdk.common.event.MakeWanDeviceOfflineEvent;
import com.branoro.msmartsdk.common.event.MakeWanDeviceOnlineEvent;
import com.branoro.msmartsdk.common.event.PushApplianceStatusReportEvent;
import com.branoro.msmartsdk.common.event.PushPro2BaseEvent;
import com.branoro.msmartsdk.common.event.PushUserLoginEvent;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import de.greenrobot.event.EventBus;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.AsyncClient;
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.UserRequest;
import com.branoro.msmartsdk.common.net.http.models.ApplianceInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.UserInfoGetResult;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.middleware.proxy.MSmartTransportManagerProxy;
import com.branoro.msmartsdk.middleware.push.MSmartPushManager;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Push manager bound to the current login user; every lookup and DB write is keyed by
 * getLoginUserId(), so results change when the stored user id changes.
 */
public class MSmartUserPushManagerImpl implements MSmartPushManager {

	/**
	 * Timestamp of the last accepted 6001 status report. Reports are compared with
	 * String.compareTo, character by character, so starting at "0" accepts the first report. For
	 * example, "20" is accepted after "100" because '2' > '1'.
	 */
	private String lastReportTimeStamp = "0";

	protected Context mContext;

	protected UserRequest mUserRequest;

	protected DeviceRequest mDeviceRequest;

	/**
	 * Takes the application context from MSmartSDK and throws NullPointerException if the SDK has
	 * no context yet, so the SDK must be initialized before this is created.
	 */
	public MSmartUserPushManagerImpl() {
		mContext = MSmartSDK.getInstance().getAppContext();
		if (null == mContext) {
			throw new NullPointerException("MSmart SDK is not initialized!");
		}
		mUserRequest = new UserRequest();
		mDeviceRequest = new DeviceRequest();
	}

	@Override
	public boolean handlePushMessage(String pushMessage) {
		LogUtils.d("MSmartPushManagerImpl", "Receive message: " + pushMessage);
		// result of handle message.
		boolean handleResult = true;

		// Null or empty input is rejected with code 3103 before any JSON parsing.
		if (TextUtils.isEmpty(pushMessage)) {
			LogUtils.e("handle push message failed: message is invalid");
			notifyErrorMessage(Code.getCodeMessage(3103));
			return false;
		}

		try {
			// Malformed JSON throws here and is handled by the outer catch, which reports code
			// 4058.
			JSONObject messageJSON = new JSONObject(pushMessage);
			if (messageJSON.has("message")) {
				// A null parse result is reported as 4058. Later cases cast this object to a
				// subclass, and a failed cast is also caught by the outer catch.
				DataPush pushMessageObject = DataPush.parse(messageJSON.getString("message"));
				if (null != pushMessageObject) {
					LogUtils.i("parse push : " + pushMessageObject.toString());
					// check userId
					if (pushMessageObject.mUserId.equals(String.valueOf(getLoginUserId()))) {
						// Dispatch happens only after the user check; when no user id is stored,
						// getLoginUserId returns -1, so only a push with user id "-1" matches.
						switch (pushMessageObject.getPushCode()) {

						case 6001:
							LogUtils.d("MSmartPushManagerImpl",
									"handle appliance report : " + pushMessageObject.toString());
							DataPushApplianceStatusReport applianceStatusReportPushMessage = (DataPushApplianceStatusReport) pushMessageObject;

							// 保证上报push顺序的正确性
							if (!TextUtils.isEmpty(applianceStatusReportPushMessage.mTimeStamp)) {
								// Drops a report whose timestamp is not strictly later than the
								// last accepted one, so repeats and older reports never reach
								// subscribers. A report with an empty timestamp skips this check
								// and leaves lastReportTimeStamp unchanged.
								if (applianceStatusReportPushMessage.mTimeStamp.compareTo(lastReportTimeStamp) <= 0) {
									LogUtils.e("Receive data report push message,but timestamp is lower than last report!");
									break;
								} else {
									lastReportTimeStamp = applianceStatusReportPushMessage.mTimeStamp;
								}
							}
							// Only reports that pass the ordering check are posted.
							EventBus.getDefault()
									.post(new PushApplianceStatusReportEvent(applianceStatusReportPushMessage));
							break;

						case 6003:
							handleApplianceOffline(pushMessageObject);
							break;

						case 6002:
							handleApplianceOnline(pushMessageObject);
							break;

						case 6004:
							handleApplianceReactivate(pushMessageObject);
							break;

						case 6000:
							LogUtils.d("MSmartPushManagerImpl", "handle user login : " + pushMessageObject.toString());
							// Login push: fetches the current user's info as a session check.
							// Success does nothing; only a failure is treated as an invalidated
							// session.
							AsyncClient.post(Urls.command_user_info_get, mUserRequest.getUserInfo(),
									new BaseJsonHttpResponseHandler<UserInfoGetResult>(
											new TypeToken<BaseResult<UserInfoGetResult>>() {
											}.getType()) {

										@Override
										public final void onSuccess(String responseBody,
												BaseResult<UserInfoGetResult> response) {

										}

										@Override
										public final void onFailure(MSmartError error) {
											// Clears the stored session id before the login event
											// is posted, so subscribers already see no session.
											SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_SESSION_ID, "");
											// Reads the session back for logging; the fallback
											// text appears only if the key is absent.
											LogUtils.d("MSmartPushManagerImpl", "remove session : "
													+ SharedPreferencesUtils.getParam(mContext, Const.SP_KEY_SESSION_ID, "get session invalid"));
											EventBus.getDefault().post(
													new PushUserLoginEvent((DataPushUserLogin) pushMessageObject));
										}
									});
							break;

						case 6019:
							LogUtils.d("MSmartPushManagerImpl", "handle invite device to friend response : "
									+ pushMessageObject.toString());
							try {
								// Owner's answer to a share invitation. Fields are cast straight
								// from the response map; a missing "accept" makes the unboxing in
								// the if throw, and the inner catch only logs, so 6112 is then not
								// sent.
								final Boolean isAccept = (Boolean) pushMessageObject.getResponse().get("accept");
								final String loginAccount = (String) pushMessageObject.getResponse().get("loginAccount");
								final String deviceSN = (String) pushMessageObject.getResponse().get("SN");
								final String deviceId = (String) pushMessageObject.getResponse().get("applianceId");
								// On acceptance, two independent requests start: one stores the
								// accepting user, friend and link, the other stores the device.
								// Neither waits for the other, and 6112 is sent right after both
								// start, before either callback runs.
								if (isAccept) {
									// add user
									AsyncClient.post(Urls.command_get_userinfo_by_account,
											mUserRequest.searchUserByAccount(loginAccount),
											new BaseJsonHttpResponseHandler<UserInfoGetResult>(
													new TypeToken<BaseResult<UserInfoGetResult>>() {
													}.getType()) {

												@Override
												public final void onSuccess(String responseBody,
														BaseResult<UserInfoGetResult> response) {
													// insert userDevice
													UserDevice userDevice = new UserDevice();
													// The searched user becomes user_id and the login
													// user becomes bind_user_id on the link row.
													userDevice.setUser_id(response.getResult().getId());
													userDevice.setDevice_sn(deviceSN);
													userDevice.setBind_user_id(getLoginUserId());
													DBManager.getInstance().getUserDeviceDB()
															.insertUserDevice(userDevice);
													// insert user
													DBManager.getInstance().getUserDB()
															.insertUser((response.getResult().getUser()));
													// insert userFriend
													UserFriend userFriend = new UserFriend();
													userFriend.setUser_id(getLoginUserId());
													userFriend.setFriend_id(response.getResult().getId());
													userFriend.setFriend_note_name(
															response.getResult().getNickname());
													// save to sql
													DBManager.getInstance().getUserFriendDB()
															.insertUserFriend(userFriend);
												}

												@Override
												public final void onFailure(MSmartError error) {
													LogUtils.d("MSmartPushManagerImpl",
															"search userInfo by account failed : code = "
																	+ error.getErrorCode() + "|msg = "
																	+ error.getErrorMsg());
												}
											});
									// insert device
									AsyncClient.post(Urls.command_appliance_info_bind_get,
											mDeviceRequest.appliancesInfoGet(deviceId),
											new BaseJsonHttpResponseHandler<ApplianceInfoGetResult>(
													new TypeToken<BaseResult<ApplianceInfoGetResult>>() {
													}.getType()) {

												@Override
												public final void onSuccess(String responseBody,
														BaseResult<ApplianceInfoGetResult> response) {
													LogUtils.i("MSmartPushManagerImpl",
															"appliance batch info get success");
													// Builds the local device row from server data; the
													// SSID is derived from the SN and type, and the
													// protocol version is fixed at 0.
													ApplianceInfoGetResult deviceInfo = response.getResult();
													Device decCloudDevice = new Device();
													decCloudDevice.setDevice_sn(deviceInfo.getSn());
													decCloudDevice.setDevice_id(deviceId);
													decCloudDevice.setDevice_name(deviceInfo.getName());
													decCloudDevice.setDevice_ssid(Util.getSSIDFromSN(deviceInfo.getSn(),
															deviceInfo.getType()));
													decCloudDevice.setDevice_type(deviceInfo.getType());
													// Byte.parseByte("0") yields 0.
													decCloudDevice.setDevice_protocol_version(Byte.parseByte("0"));
													decCloudDevice.setDevice_sub_type(deviceInfo.getModelNumber());
													decCloudDevice.setIs_wan_online(deviceInfo.isOnline());
													decCloudDevice.setDevice_description(deviceInfo.getDes());
													// 存入该用户的数据库
													DBManager.getInstance().getDeviceDB()
															.insertDeviceBySingle(decCloudDevice);
												}

												@Override
												public final void onFailure(MSmartError error) {
													LogUtils.e("MSmartPushManagerImpl", "get device info failed :Code  ="
															+ error.getErrorCode() + "   msg = "
															+ error.getErrorMsg());
												}
											});
								}
								// notify result
								((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager())
										.notifyStatus(6112,
												pushMessageObject.getResponse());
							} catch (Exception e) {
								LogUtils.d("handleShareInvitationResponse failed!");
							}
							break;
						case 6015:
							LogUtils.d("MSmartPushManagerImpl",
									"handleResponseUserAskOwnerShareDevice : " + pushMessageObject.toString());
							try {
								// Owner's answer to this user's request to share a device. userId
								// is cast to Long, so a value of any other type throws, and the
								// inner catch logs it without sending 6108.
								final Boolean isAccept = (Boolean) pushMessageObject.getResponse().get("accept");
								final String loginAccount = (String) pushMessageObject.getResponse().get("loginAccount");
								final long userId = (Long) pushMessageObject.getResponse().get("userId");
								final String applicanceType = (String) pushMessageObject.getResponse()
										.get("applianceType");
								final String modelNumber = (String) pushMessageObject.getResponse().get("modelNumber");
								// isAccept
								if (isAccept) {
									// add user
									AsyncClient.post(Urls.command_get_userinfo_by_account,
											mUserRequest.searchUserByAccount(loginAccount),
											new BaseJsonHttpResponseHandler<UserInfoGetResult>(
													new TypeToken<BaseResult<UserInfoGetResult>>() {
													}.getType()) {
												@Override
												public final void onSuccess(String responseBody,
														BaseResult<UserInfoGetResult> response) {
													// insert user
													DBManager.getInstance().getUserDB()
															.insertUser(response.getResult().getUser());
													// insert userFriend
													UserFriend userFriend = new UserFriend();
													userFriend.setUser_id(getLoginUserId());
													// The friend id comes from the push's userId, not
													// from the search result as in the 6019 case.
													userFriend.setFriend_id(userId);
													// save friend to sql
													DBManager.getInstance().getUserFriendDB()
															.insertUserFriend(userFriend);
													// 保存设备
													Device decCloudDevice = new Device();
													decCloudDevice
															.setDevice_sn((String) pushMessageObject.getResponse().get("SN"));
													decCloudDevice.setDevice_id((String) pushMessageObject.getResponse()
															.get("applianceId"));
													decCloudDevice.setDevice_name(
															(String) pushMessageObject.getResponse().get("applianceName"));
													// The appliance type arrives as a hex string and is
													// converted to a byte before it is used for the
													// SSID.
													decCloudDevice
															.setDevice_type(Util.hexStringToByte(applicanceType));
													decCloudDevice.setDevice_ssid(Util.getSSIDFromSN(
															decCloudDevice.getDevice_sn(), decCloudDevice.getDevice_type()));
													// An empty model number becomes 0. A non-numeric one
													// throws inside this callback, which runs after the
													// surrounding try has finished.
													decCloudDevice
															.setDevice_sub_type(
																	Short.valueOf(modelNumber.equals("") ? "0" : modelNumber));
													decCloudDevice.setDevice_protocol_version(Byte.parseByte("0"));
													decCloudDevice.setIs_wan_online(
															(Boolean) pushMessageObject.getResponse().get("onlineStatus"));
													decCloudDevice.setDevice_description(
															(String) pushMessageObject.getResponse().get("applianceDes"));
													// 存入该用户的数据库
													DBManager.getInstance().getDeviceDB()
															.insertDeviceBySingle(decCloudDevice);
													// 发送设备上线事件
													DataDevice decCascadeDevice = DBManager.getInstance().getDeviceDB()
															.queryDeviceByDeviceIdBySingle(
																	(String) pushMessageObject.getResponse()
																			.get("applianceId"));
													// The device is re-read from the DB after insertion,
													// and the LAN online event is posted only if the row
													// can be found.
													if (decCascadeDevice != null) {
														EventBus.getDefault()
																.post(new MakeLanDeviceOnlineEvent(decCascadeDevice));
													}
													// 存入userDevice表,通知数据库，该用户当前可以控制此设备
													UserDevice decUserDevice = new UserDevice();
													// The mapping is the reverse of the 6019 case: the
													// owner from the push is bind_user_id and the login
													// user is user_id.
													decUserDevice.setBind_user_id(userId);
													decUserDevice.setDevice_sn(decCloudDevice.getDevice_sn());
													decUserDevice.setUser_id(getLoginUserId());
													// 存入数据库
													DBManager.getInstance().getUserDeviceDB()
															.insertUserDevice(decUserDevice);

												}

												@Override
												public final void onFailure(MSmartError error) {
													LogUtils.d("MSmartPushManagerImpl",
															"search userInfo by account failed : code = "
																	+ error.getErrorCode() + "|msg = "
																	+ error.getErrorMsg());
												}
											});

								}
								// notify result
								((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager())
										.notifyStatus(6108,
												pushMessageObject.getResponse());
							} catch (Exception e) {
								LogUtils.d(e.getMessage());
							}
							break;
						// A request from another user to share a device is forwarded unchanged as
						// status 6107.
						case 6014:
							LogUtils.d("MSmartPushManagerImpl",
									"handleUserAskOwnerShareDevice : " + pushMessageObject.toString());
							((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager())
									.notifyStatus(6107, pushMessageObject.getResponse());
							break;
						// A share invitation from an owner is forwarded unchanged as status 6111.
						case 6018:
							LogUtils.d("MSmartPushManagerImpl",
									"handleOwnerShareInvitation : " + pushMessageObject.toString());
							((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager()).notifyStatus(
									6111, pushMessageObject.getResponse());
							break;
						case 6013:
							LogUtils.d("MSmartPushManagerImpl",
									"handle cancel share device response : " + pushMessageObject.toString());
							// Cancelling a share. hostId must be a numeric string, because
							// Long.valueOf throws otherwise, which ends in the outer catch with
							// 4058. If the device is not stored locally, nothing is deleted or
							// notified and the call still returns true.
							final String hostId = (String) pushMessageObject.getResponse().get("userId");
							final String deviceSN = (String) pushMessageObject.getResponse().get("SN");
							final DataDevice device = DBManager.getInstance().getDeviceDB()
									.queryDeviceBySnBySingle(deviceSN);
							if (device == null) {
								LogUtils.e("MSmartPushManagerImpl",
										"hancle cancel share device response failed: device not in local");
								break;
							}
							// If the host is the device's bind user, the whole device and this
							// user's link are removed and a reactivate event is posted. Otherwise
							// only the host's link to this SN is removed. In both cases the host
							// user row is deleted and 6113 is sent.
							if (device.getBindUserId() != null && hostId.equals(String.valueOf(device.getBindUserId()))) {
								// delete device
								deleteDeviceBySn(device.getSN());
								// 发送设备恢复事件
								EventBus.getDefault().post(new MakeApplianceReactivateEvent(device));
							} else
								DBManager.getInstance().getUserDeviceDB()
										.deleteUserDeviceByUserIdAndSn(Long.valueOf(hostId), device.getSN());
							DBManager.getInstance().getUserDB().deleteUser(Long.valueOf(hostId));
							((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager())
									.notifyStatus(6113,
											pushMessageObject.getResponse());
							break;
						case 6020:
							LogUtils.d("MSmartPushManagerImpl",
									"handle device owner delete : " + pushMessageObject.toString());
							// The owner deleted the device. Only a locally stored device is
							// handled: its row, this user's link and the owner's user row are
							// removed, then a reactivate event and 6114 follow. An unknown SN does
							// nothing.
							final String host_id = (String) pushMessageObject.getResponse().get("userId");
							final String device_sn = (String) pushMessageObject.getResponse().get("SN");
							DataDevice delDevice = DBManager.getInstance().getDeviceDB()
									.queryDeviceBySnBySingle(device_sn);
							if (delDevice != null) {
								// delete device
								deleteDeviceBySn(device_sn);
								DBManager.getInstance().getUserDB().deleteUser(Long.valueOf(host_id));
								// 发送设备恢复事件
								EventBus.getDefault().post(new MakeApplianceReactivateEvent(delDevice));
								((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager())
										.notifyStatus(6114,
												pushMessageObject.getResponse());
							}
							break;
						// Passes the push to subscribers as a PushPro2BaseEvent; the cast requires
						// that parse produced that subclass.
						case 6005:
							LogUtils.d("MSmartPushManagerImpl",
									"handle pro to base : " + pushMessageObject.toString());
							EventBus.getDefault().post(new PushPro2BaseEvent((DataPushPro2Base) pushMessageObject));
							break;
						default:
							break;
						}
					} else {
						// A push addressed to another user is rejected with 3104 and has no other
						// effect.
						LogUtils.e("MSmartPushManagerImpl",
								"message is not compare with current user :  push user = " + pushMessageObject.mUserId
										+ " | login user = " + getLoginUserId());
						notifyErrorMessage(Code.getCodeMessage(3104));
						handleResult = false;
					}
				} else {
					LogUtils.e("handle push message failed: parse message failed");
					notifyErrorMessage(Code.getCodeMessage(4058));
					handleResult = false;
				}
			} else {
				LogUtils.e("handle push message failed: message is invalid");
				notifyErrorMessage(Code.getCodeMessage(3103));
				handleResult = false;
			}
		} catch (Exception e) {
			LogUtils.e("handle push message failed: " + e.toString());
			notifyErrorMessage(Code.getCodeMessage(4058));
			e.printStackTrace();
			handleResult = false;
		}

		return handleResult;
	}

	@Override
	public void release() {
		LogUtils.i("MSmartPushManagerImpl", "MSmartUserPushManagerImpl release");
		return;
	}

	/**
	 * Deletes the device row, then this user's link for the SN. Because of &&, the link is kept if
	 * the device delete returns false, and true means both deletes succeeded.
	 */
	private boolean deleteDeviceBySn(String deviceSn) {
		return DBManager.getInstance().getDeviceDB().deleteDeviceByDeviceSnBySingle(deviceSn) && DBManager.getInstance()
				.getUserDeviceDB().deleteDeviceByUserIdAndSN(getLoginUserId(), deviceSn);
	}

	/**
	 * Finds the device among the login user's devices by an exact match on its id, attaches the
	 * push text and posts a WAN online event. An id that is not found is ignored.
	 */
	private void handleApplianceOnline(DataPush push) {
		LogUtils.d("MSmartPushManagerImpl", "handle appliance online : " + push.toString());
		String applianceId = (String) push.getResponse().get("applianceId");
		String pushMessage = (String) push.getResponse().get("pushMessage");
		List<DataDevice> deviceList = getUserDevices();
		DataDevice targetDevice = null;
		for (DataDevice device : deviceList) {
			if (device.getDecDeviceId().equals(applianceId)) {
				targetDevice = device;
				break;
			}
		}

		if (targetDevice != null) {
			targetDevice.setPushMessage(pushMessage);
			EventBus.getDefault().post(new MakeWanDeviceOnlineEvent(targetDevice));
		}
	}

	/**
	 * Same lookup as the online case. The found device gets the push text and is posted offline
	 * with the flag set to true; an unknown id is ignored.
	 */
	private void handleApplianceOffline(DataPush push) {
		LogUtils.d("MSmartPushManagerImpl", "handle appliance offline : " + push.toString());
		String applianceId = (String) push.getResponse().get("applianceId");
		String pushMessage = (String) push.getResponse().get("pushMessage");
		List<DataDevice> deviceList = getUserDevices();
		DataDevice targetDevice = null;
		for (DataDevice device : deviceList) {
			if (device.getDecDeviceId().equals(applianceId)) {
				targetDevice = device;
				break;
			}
		}

		if (targetDevice != null) {
			targetDevice.setPushMessage(pushMessage);
			EventBus.getDefault().post(new MakeWanDeviceOfflineEvent(targetDevice, true));
		}
	}

	/**
	 * Handles an appliance being reactivated under a new user. If that user is not the login user,
	 * the local device, matched on its id ignoring case, is deleted and a reactivate event is
	 * posted. 6004 is sent only when deleteDeviceBySn returned true. If the new user is the login
	 * user, 6004 is sent and the DB is left unchanged.
	 */
	private void handleApplianceReactivate(DataPush pushMessageObject) {
		LogUtils.d("MSmartPushManagerImpl", "handleApplianceReactivate push:" + pushMessageObject.toString());
		DataPushApplianceActive applianceActivePushMessage = (DataPushApplianceActive) pushMessageObject;
		String mApplianceId = applianceActivePushMessage.mApplianceId;
		String mNewUserId = applianceActivePushMessage.mNewUserId;

		List<DataDevice> deviceList = getUserDevices();

		if (!mNewUserId.equals(String.valueOf(getLoginUserId()))) {
			boolean handleResult = false;
			DataDevice targetDevice = null;
			for (DataDevice device : deviceList) {
				if (device.getDecDeviceId().equalsIgnoreCase(mApplianceId)) {
					targetDevice = device;
					break;
				}
			}

			if (targetDevice != null) {
				LogUtils.d("MSmartPushManagerImpl", "find device in SQL,remove : " + targetDevice.toString());
				handleResult = deleteDeviceBySn(targetDevice.getSN());
				// 发送设备恢复事件
				EventBus.getDefault().post(new MakeApplianceReactivateEvent(targetDevice));
			}
			if (handleResult) {
				((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager())
						.notifyStatus(6004, pushMessageObject.getResponse());
			}
		} else {
			((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager())
					.notifyStatus(6004, pushMessageObject.getResponse());
		}
	}

	/**
	 * Wraps the message under the "msg" key and sends it to the transport manager as status 6007,
	 * the one channel for every failure in handlePushMessage.
	 */
	private static void notifyErrorMessage(String errorMessage) {
		Map<String, Object> results = new HashMap<String, Object>();
		results.put("msg", errorMessage);
		((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager())
				.notifyStatus(6007, results);
	}

	/**
	 * Reads the stored login user id, defaulting to -1L when none is stored; the value is cast to
	 * Long.
	 */
	final Long getLoginUserId() {
		return (Long) SharedPreferencesUtils.getParam(mContext, Const.SP_KEY_USER_ID, -1L);
	}

	/**
	 * Loads every device linked to the login user from the DB; the online, offline and reactivate
	 * handlers search this list linearly on each push.
	 */
	private List<DataDevice> getUserDevices() {
		return DBManager.getInstance().getUserDeviceDB().queryAllDevicesByUeserId(getLoginUserId());
	}

}
