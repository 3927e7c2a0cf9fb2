/*
 * Holds one dehumidifier state for the command and status frames. The defaults are power on,
 * normal mode, a 50% target and fan 40. The copy constructor gives a body its own snapshot.
 */
package com.example.mideaoem.data.dehumidificator;

import com.example.mideaoem.bean.DeviceBean;

/** Dehumidifier state (body of 0x40 and 0xC8, see DataBodyDeHumiRequest). */
public class DeHumidification extends DeviceBean {

	/** 1 on, 0 off. */
	public int powerMode = 1;
	/** 1 normal, 2 continuous, 3 smart. */
	public int setMode = 1;
	/** Target humidity %, 35-85 in steps of 5. */
	public int humidity_set = 50;
	/** Indoor humidity % (status only). */
	public int humidity;
	/** 20, 40, 60, 80, 102 auto. */
	public int windSpeed = 40;
	/** Water tank full (status only). */
	public boolean tankShow;
	/** Filter needs cleaning (status only). */
	public boolean filterShow;

	public DeHumidification() {
	}

	/**
	 * Copies every field, including the inherited ids; a field added to this class must be added
	 * here too, or it reverts to its default in sent frames.
	 */
	public DeHumidification(DeHumidification s) {
		deviceId = s.deviceId;
		messageId = s.messageId;
		powerMode = s.powerMode;
		setMode = s.setMode;
		humidity_set = s.humidity_set;
		humidity = s.humidity;
		windSpeed = s.windSpeed;
		tankShow = s.tankShow;
		filterShow = s.filterShow;
	}
}
