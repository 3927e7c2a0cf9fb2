/*
 * Holds one air-conditioner state as public fields shared by the command and status frames. The
 * defaults describe a unit that is on, cooling at 26 degrees with the fan on auto. The copy
 * constructor lets a body keep its own snapshot.
 */
package com.example.mideaoem.data;

import com.example.mideaoem.bean.DeviceBean;

/** Air-conditioner state (body of 0x40 and 0xC0, see DataBodyDevOld). */
public class DeviceStatus extends DeviceBean {

	/** Frame byte [8]: 0 unrecognised, 3 current units. */
	public byte protocol;
	/** 1 on, 0 off. */
	public byte powerStatus = 1;
	/** 1 auto, 2 cool, 3 dry, 4 heat, 5 fan. */
	public byte mode = 2;
	/** Degrees Celsius. */
	public int setTemperature = 26;
	/** 20, 40 low, 60 mid, 80 high, 102 auto. */
	public int fanSpeed = 102;
	/**
	 * Written to payload bytes 4 to 7 exactly as stored.
	 */
	public byte eco;
	public byte superFan;
	public byte updownFan;
	public byte leftRightFan;
	/** 0 Celsius, 1 Fahrenheit shown. */
	public byte tempUnit;
	/** 8-degree heating, 0/1. */
	public byte Eight_Hot;
	/** Electric auxiliary heat, 0/1. */
	public byte ptcAssis;
	/** Indoor temperature, degrees Celsius (status only). */
	public int indoorTemp;

	public DeviceStatus() {
	}

	/**
	 * Copies every field, including the inherited ids; a field added to this class must be added
	 * here too, or DataBodyDevOld will send its default value.
	 */
	public DeviceStatus(DeviceStatus s) {
		deviceId = s.deviceId;
		messageId = s.messageId;
		protocol = s.protocol;
		powerStatus = s.powerStatus;
		mode = s.mode;
		setTemperature = s.setTemperature;
		fanSpeed = s.fanSpeed;
		eco = s.eco;
		superFan = s.superFan;
		updownFan = s.updownFan;
		leftRightFan = s.leftRightFan;
		tempUnit = s.tempUnit;
		Eight_Hot = s.Eight_Hot;
		ptcAssis = s.ptcAssis;
		indoorTemp = s.indoorTemp;
	}
}
