/*
 * Encodes an air-conditioner state into a frame and decodes a status frame back into a fresh
 * DeviceStatus. setDataBodyStatus keeps a snapshot of the caller's bean, so toBytes sends the
 * state as it was at that call. Commands and replies share one payload order; the last byte
 * carries the beep flag only on 0x40.
 */
package com.example.mideaoem.data;

import com.example.mideaoem.bean.DeviceBean;

/**
 * Air-conditioner body: the 0x40 set command and the 0xC0/0xA0/0xA1 status, one layout:
 * [11] power, [12] mode, [13] set temperature, [14] fan, [15] eco, [16] turbo, [17] up-down swing,
 * [18] left-right swing, [19] unit, [20] 8-heat, [21] electric heat, [22] indoor temperature
 * (status), [23] beep (commands).
 */
public class DataBodyDevOld extends FactoryDataBody {

	/**
	 * Used until setDataBodyStatus is called, so calling toBytes first sends the DeviceStatus
	 * defaults.
	 */
	private DeviceStatus status = new DeviceStatus();

	/**
	 * Package-private, so instances come from FactoryDataBody's factory methods.
	 */
	DataBodyDevOld(byte msgType, byte bodyType) {
		super(TYPE_AC, msgType, bodyType);
	}

	@Override
	public void setDataBodyStatus(DeviceBean bean) {
		// Stores a copy, so later edits to the caller's bean don't change a prepared command; a
		// bean of another type throws ClassCastException.
		status = new DeviceStatus((DeviceStatus) bean);
	}

	@Override
	public byte[] toBytes() {
		return toBytes(true);
	}

	/** beep: whether the unit sounds its buzzer on this command. */
	public byte[] toBytes(boolean beep) {
		DeviceStatus s = status;
		// Temperatures and fan speed are cut to one byte. The last byte is 1 only for a 0x40 body
		// with beep true, so it is always 0 in a 0xC0 body.
		return frame(new byte[] { s.powerStatus, s.mode, (byte) s.setTemperature, (byte) s.fanSpeed, s.eco,
				s.superFan, s.updownFan, s.leftRightFan, s.tempUnit, s.Eight_Hot, s.ptcAssis,
				(byte) s.indoorTemp, (byte) (beep && bodyType == 0x40 ? 1 : 0) });
	}

	@Override
	public DeviceBean toObject(byte[] data) {
		byte[] p = payload(data);
		DeviceStatus s = new DeviceStatus();
		// The protocol comes from header byte [8], not from the payload.
		s.protocol = data[8];
		// Reads payload bytes 0 to 11, so the frame needs at least 12 payload bytes; the beep byte
		// is never read.
		s.powerStatus = p[0];
		s.mode = p[1];
		// Masking keeps values above 127 positive, e.g. byte 0x80 becomes 128.
		s.setTemperature = p[2] & 0xFF;
		s.fanSpeed = p[3] & 0xFF;
		s.eco = p[4];
		s.superFan = p[5];
		s.updownFan = p[6];
		s.leftRightFan = p[7];
		s.tempUnit = p[8];
		s.Eight_Hot = p[9];
		s.ptcAssis = p[10];
		s.indoorTemp = p[11];
		return s;
	}
}
