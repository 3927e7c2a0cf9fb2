/*
 * Declares the commands the app sends to an appliance. Each call names the target ApplianceInfo
 * and hands back the reply through its own callback interface, so results arrive by callback and
 * not as return values.
 */
package com.branoro.api;

import com.branoro.api.interfaces.CommandB0Response;
import com.branoro.api.interfaces.CommandB1Response;
import com.branoro.api.interfaces.CommandB5DeHumiResponse;
import com.branoro.api.interfaces.CommandB5HumiResponse;
import com.branoro.api.interfaces.CommandB5Response;
import com.branoro.api.interfaces.QueryDeviceInfoResponse;
import com.branoro.api.interfaces.SharePerferenceInterface;
import com.example.mideaoem.interfaces.CommandC0Response;
import com.example.mideaoem.model.ApplianceInfo;

/**
 * Appliance commands BusinessApi sends through the SDK transport.
 */
public interface BaseAirInterface {
	void queryDeviceInfo(ApplianceInfo info, SharePerferenceInterface handler, QueryDeviceInfoResponse responseHandler);

	/**
	 * The reply comes to a CommandC0Response, as it does for both transportCmd41 forms; only this
	 * form takes the caller's order bytes.
	 */
	void transportCmd40(byte[] order, ApplianceInfo info, CommandC0Response responseHandler, byte deviceType);

	void transportCmd41(ApplianceInfo info, CommandC0Response responseHandler, byte deviceType);

	void transportCmd41ForKW(ApplianceInfo info, CommandC0Response responseHandler);

	void transportCmdB5(ApplianceInfo info, CommandB5Response responseHandler);

	void transportCmdB0(ApplianceInfo info, CommandB0Response responseHandler, int type);

	void transportCmdB1(ApplianceInfo info, CommandB1Response responseHandler);

	/**
	 * The ForHumi and ForDeHumi forms of B5 also take the store handler, which the plain
	 * transportCmdB5 does not.
	 */
	void transportCmdB5ForHumi(ApplianceInfo info, SharePerferenceInterface handler, CommandB5HumiResponse responseHandler);

	void transportCmdB5ForDeHumi(ApplianceInfo info, SharePerferenceInterface handler, CommandB5DeHumiResponse responseHandler);
}
