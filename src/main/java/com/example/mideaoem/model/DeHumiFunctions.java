/*
 * Holds a dehumidifier's capabilities, read from a 0xB5 reply and written back as the same
 * key-value byte pairs. setAsDefault gives a known start; getDeviceBean then overwrites only the
 * keys the reply carries and leaves the rest as they were.
 */
package com.example.mideaoem.model;

import com.example.mideaoem.bean.DeviceBean;
import com.example.mideaoem.data.FactoryDataBody;
import com.google.gson.Gson;

/** Dehumidifier capabilities (0xB5 records); toString is the JSON the screens read back. */
public class DeHumiFunctions extends DeviceBean {

	/** Smart (comfort) mode allowed. */
	public boolean AutoDehumi;
	/** Fan cycle: 0-2 none, 3 80/40, 4 80/102/40, 5 80/102/40/60, 6 80/102/20/40/60, 7 80/60/40. */
	public int MotorType;

	/** Two fan speeds, no smart mode. */
	public void setAsDefault() {
		AutoDehumi = false;
		MotorType = 3;
	}

	@Override
	public DeviceBean getDeviceBean(byte[] data) {
		byte[] r = FactoryDataBody.b5Records(data);
		// Walks the records as key/value pairs two bytes at a time; keys other than the two known
		// ones are skipped.
		for (int i = 0; i < r.length; i += 2) {
			if (r[i] == FactoryDataBody.B5_MOTOR) {
				MotorType = r[i + 1];
			} else if (r[i] == FactoryDataBody.B5_AUTODEHUMI) {
				AutoDehumi = r[i + 1] != 0;
			}
		}
		return this;
	}

	public byte[] toRecords() {
		return new byte[] { FactoryDataBody.B5_MOTOR, (byte) MotorType, FactoryDataBody.B5_AUTODEHUMI,
				(byte) (AutoDehumi ? 1 : 0) };
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
