/*
 * Holds a humidifier's fan capability, read from a 0xB5 reply and written back as one key-value
 * byte pair. getDeviceBean keeps the current MotorType unless the reply carries the motor key, so
 * setAsDefault first gives a known start.
 */
package com.example.mideaoem.model;

import com.example.mideaoem.bean.DeviceBean;
import com.example.mideaoem.data.FactoryDataBody;
import com.google.gson.Gson;

/** Humidifier capabilities (0xB5 records); toString is the JSON the screens read back. */
public class HumiFunctions extends DeviceBean {

	/** Fan cycle, as DeHumiFunctions.MotorType (0-6). */
	public int MotorType;

	/** Auto among the fan speeds. */
	public void setAsDefault() {
		MotorType = 4;
	}

	@Override
	public DeviceBean getDeviceBean(byte[] data) {
		byte[] r = FactoryDataBody.b5Records(data);
		for (int i = 0; i < r.length; i += 2) {
			if (r[i] == FactoryDataBody.B5_MOTOR) {
				MotorType = r[i + 1];
			}
		}
		return this;
	}

	public byte[] toRecords() {
		return new byte[] { FactoryDataBody.B5_MOTOR, (byte) MotorType };
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
