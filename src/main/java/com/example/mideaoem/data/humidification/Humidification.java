/*
 * Holds one humidifier state for the command and status frames. The defaults are power on, auto
 * fan and the level-2 target. The copy constructor gives a body its own snapshot.
 */
package com.example.mideaoem.data.humidification;

import com.example.mideaoem.bean.DeviceBean;

/** Humidifier state (body of 0x40 and 0xC8, see DataBodyHumiRequest). */
public class Humidification extends DeviceBean {

	/** 1 on, 0 off. */
	public int powerMode = 1;
	/** 20, 40, 60, 80, 102 auto. */
	public int windSpeed = 102;
	/** Indoor humidity % (status only). */
	public int humidity;
	/** One of IDataBodyHumiStatus.HumiLevel1..4. */
	public int humidity_set = IDataBodyHumiStatus.HumiLevel2;
	/** Display light on. */
	public boolean isDisplay;
	/** Water tank empty (status only). */
	public boolean tankShow;

	public Humidification() {
	}

	/**
	 * Copies every field, including the inherited ids; a field added to this class must be added
	 * here too, or it reverts to its default in sent frames.
	 */
	public Humidification(Humidification s) {
		deviceId = s.deviceId;
		messageId = s.messageId;
		powerMode = s.powerMode;
		windSpeed = s.windSpeed;
		humidity = s.humidity;
		humidity_set = s.humidity_set;
		isDisplay = s.isDisplay;
		tankShow = s.tankShow;
	}
}
