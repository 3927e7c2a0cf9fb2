/*
 * Declares the account, home, appliance and app-to-base service calls of the cloud client, plus
 * the calls that read and cache an air conditioner's capability set. Each network call takes a
 * ResponseHandler that receives the raw JSON reply. The classes in the response package implement
 * that handler and decode the envelope through JsonParser. Most appliance calls need both the
 * session id from login and an access token, which FormGenerator uses to protect sensitive fields.
 * Capability calls take a SharePerferenceHandle store instead of a reply handler.
 */
package com.example.mideaoem.api;

import android.content.Context;

import com.example.mideaoem.api.handler.ResponseHandler;
import com.example.mideaoem.api.handler.SharePerferenceHandle;
import com.example.mideaoem.api.response.QueryDeviceInfoResponse;
import com.example.mideaoem.model.ApplianceInfo;
import com.example.mideaoem.model.CmdB5;
import com.example.mideaoem.model.CurveSleep;
import com.example.mideaoem.model.DeviceAppoint;

/**
 * The cloud and capability calls of XPGApplianceApi.
 */
public interface BaseAirInterface {
	void CheckEmailAvailability(String email, ResponseHandler responseHandler);

	void UserRegister(String userName, String password, ResponseHandler responseHandler);

	void getLoginId(String email, ResponseHandler responseHandler);

	/**
	 * loginId comes from getLoginId; FormGenerator hashes the password with it and the SDK app
	 * key, so getLoginId must be called first.
	 */
	void userLogin(String userName, String password, String loginId, ResponseHandler responseHandler);

	/**
	 * deviceToken is sent as the push token; a null or empty token is sent as the text false.
	 */
	void userLogin(String userName, String password, String loginId, String deviceToken, ResponseHandler responseHandler);

	void userLogout(String sessionId, ResponseHandler responseHandler);

	void getUserInfo(String sessionId, ResponseHandler responseHandler);

	/**
	 * FormGenerator encrypts both passwords with accessToken before they are sent.
	 */
	void updatePasswd(String oldPasswd, String newPasswd, String sessionId, String accessToken, ResponseHandler responseHandler);

	void forgetPasswd(String email, ResponseHandler responseHandler);

	void getHomeList(String sessionId, ResponseHandler responseHandler);

	void createFamily(String sessionId, String name, String des, String address, ResponseHandler responseHandler);

	void getDeviceList(String sessionId, String homegroupId, ResponseHandler responseHandler);

	void activeDevice(String sessionId, String accessToken, String applianceSn, String referSn, String homegroupId, String applianceName, String applianceType, ResponseHandler responseHandler);

	/**
	 * order is the bare appliance frame; FormGenerator.applianceSendRequest wraps it in the SDK
	 * WAN frame under MsgManager's message id.
	 */
	void transparentCmd(String sessionId, String accessToken, String applianceId, String funId, byte[] order, ResponseHandler responseHandler);

	void deleteDevice(String sessionId, String applianceId, ResponseHandler responseHandler);

	void refreshSession(String sessionId, ResponseHandler responseHandler);

	void getDeviceInfo(String userId, String FamilyId, String applianceId, ResponseHandler responseHandler);

	void checkForUpdate(ResponseHandler responseHandler);

	void getLastestAppInfo(String versionCode, ResponseHandler responseHandler);

	/**
	 * On a successful reply, QueryElecResponse pads the daily cells with zeros up to
	 * XPGApplianceApi.elecTotalDay.
	 */
	void queryElec(String sessionId, String accessToken, String applianceId, int type, int year, int month, int day, ResponseHandler responseHandler);

	void getSleepCurveStatus(String sessionId, String accessToken, String applianceId, int mode, ResponseHandler responseHandler);

	void updateSleepCurve(String sessionId, String accessToken, String applianceId, CurveSleep curveSleep, ResponseHandler responseHandler);

	void startCurveSleep(String sessionId, String accessToken, String applianceId, CurveSleep curveSleep, ResponseHandler responseHandler);

	void stopCurveSleep(String sessionId, String accessToken, String applianceId, ResponseHandler responseHandler);

	void startACCheck(String sessionId, String accessToken, String applianceId, ResponseHandler responseHandler);

	void getACCheckDetails(String sessionId, String accessToken, String applianceId, ResponseHandler responseHandler);

	/**
	 * JsonParser's appointment builders convert the appointment's time to server time and send
	 * each flag as 2 for yes and 1 for no.
	 */
	void addDeviceAppoint(String sessionId, String accessToken, DeviceAppoint appoint, ResponseHandler responseHandler);

	void updateDeviceAppoint(String sessionId, String accessToken, DeviceAppoint appoint, ResponseHandler responseHandler);

	void getAppointList(String sessionId, String accessToken, String applianceId, ResponseHandler responseHandler);

	/**
	 * appointid is sent as applianceAppointId, not as an appliance id; stopAppoint takes the same
	 * value.
	 */
	void startAppoint(String sessionId, String accessToken, String appointid, ResponseHandler responseHandler);

	void stopAppoint(String sessionId, String accessToken, String appointid, ResponseHandler responseHandler);

	void queryT1Temperature(String sessionId, String accessToken, String applianceId, ResponseHandler responseHandler);

	/**
	 * JsonParser.addT1Schedule converts the local HH:mm time to UTC before it is sent;
	 * updateT1Temperature takes the same fields.
	 */
	void addT1Temperature(String sessionId, String accessToken, String applianceId, String time, String week, int repeat, ResponseHandler responseHandler);

	void updateT1Temperature(String sessionId, String accessToken, String applianceId, String time, String week, int repeat, ResponseHandler responseHandler);

	void userModifyInfo(String sessionId, String nickName, ResponseHandler responseHandler);

	/**
	 * applianceName is the new name; FormGenerator.deviceModifyInfo omits the description field
	 * when it is empty.
	 */
	void DeviceModifyInfo(String applianceId, String sessionId, String applianceName, ResponseHandler responseHandler);

	void UserIcon(Context context, String sessionId, String path, ResponseHandler responseHandler);

	CmdB5 setFunctions(ApplianceInfo info, int toTargetType, SharePerferenceHandle handler);

	/**
	 * The handler is a string and object store; AirConditionerFuncs can rebuild a capability set
	 * from the JSON text of its toString().
	 */
	CmdB5 getFunctions(ApplianceInfo info, SharePerferenceHandle handler);

	/**
	 * Reports status and capabilities together through QueryDeviceInfoResponse rather than through
	 * a raw JSON handler.
	 */
	void QueryDeviceInfo(String sessionId, String accessToken, ApplianceInfo info, SharePerferenceHandle handler, QueryDeviceInfoResponse responseHandler);

	/**
	 * A B5Response turns the reply into capabilities, and gives an empty set when the call fails.
	 */
	void QueryB5(String sessionId, String accessToken, String applianceId, ResponseHandler responseHandler);

	void ClearPowerCal(String sessionId, String accessToken, String applianceId, ResponseHandler responseHandler);

	void sendActivEmail(String email, ResponseHandler handler);
}
