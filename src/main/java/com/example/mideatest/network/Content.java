/*
 * Holds process-wide static state shared between screens: the signed-in user and tokens, the
 * selected family and device, their latest status and command objects, timer and sleep-curve
 * choices, and settings for a virtual device. Nothing here assigns or clears them after start.
 * Reference fields stay null until a screen sets them, so readers such as AboutDHActivity check
 * currDevice and currUser for null first.
 */
package com.example.mideatest.network;

import com.example.mideaoem.api.funcs.AirConditionerFuncs;
import com.example.mideaoem.data.DeviceStatus;
import com.example.mideaoem.data.dehumidificator.DeHumidification;
import com.example.mideaoem.data.humidification.Humidification;
import com.example.mideaoem.model.ApplianceInfo;
import com.example.mideaoem.model.CmdB5;
import com.example.mideaoem.model.FamilyInfo;
import com.example.mideaoem.model.User;
import com.example.mideaoem.model.UserInfo;
import com.branoro.ai.airconditon.adapter.MyWifiScanResult;
import com.example.mideaoem.model.CurveSleep;
import com.example.mideaoem.model.DeviceAppoint;

public class Content {
	public static String homeGroupID;
	public static User currUser;
	public static FamilyInfo currFamily;
	
	/**
	 * Read by the device About screen, which also renames it in place.
	 */
	public static ApplianceInfo currDevice;
	public static String AccessToken;
	public static String SessionID;
	public static boolean isfunctionback = false;
	
	public static Humidification currHumi;
	public static CmdB5 acCmdB5;
	public static DeviceStatus currstatus; 
	public static DeHumidification currdeHumi;
	
	public static MyWifiScanResult currDeviceScanResult;
	public static UserInfo userInfo;
	
	public static String on_week;
	public static String off_week;
	public static String set_on_week;
	public static String set_off_week;
	public static boolean set_on_week_is_repeat;
	public static boolean set_off_week_is_repeat;
	public static DeviceAppoint off_appoint;
	public static DeviceAppoint on_appoint;
	
	public static AirConditionerFuncs currFuncs;
	public static int device_size;
	/**
	 * A separate field from userInfo above; the two names differ only in letter case.
	 */
	public static UserInfo userinfo;
	
	public static CurveSleep[] curves;
	public static CurveSleep currCurve;
	public static CurveSleep set_currCurve;
	
	// virtual device state
	public static boolean isVirtual = false;
	
	/**
	 * From here down, the isVirtual_ fields hold the simulated device's curves and controls. Their
	 * defaults start it powered on, with mode 1, fan 3 and every toggle off.
	 */
	public static CurveSleep  isVirtual_youngCurve ;
	public static CurveSleep  isVirtual_olderCurve ;
	public static CurveSleep  isVirtual_childrenCurve ;
	public static CurveSleep  isVirtual_editCurve ;
	public static boolean isVirtual_power=true;
	public static int isVirtual_mode=1;
	public static int isVirtual_fan=3;
	public static boolean isVirtual_tubro = false;
	public static boolean isVirtual_leftright = false;
	public static boolean isVirtual_updown = false;
	public static boolean isVirtual_eco = false;
	public static boolean isVirtual_fa = false;
	public static boolean isVirtual_8heat = false;
	
}
