/*
 * Encodes a dehumidifier state into a six-byte payload and decodes a status frame back into a new
 * DeHumidification. setDataBodyStatus keeps a copy, so toBytes sends the state as it was at that
 * call.
 */
package com.example.mideaoem.data.dehumidificator;

import com.example.mideaoem.bean.DeviceBean;
import com.example.mideaoem.data.FactoryDataBody;

/**
 * Dehumidifier body: the 0x40 set command and the 0xC8/0xC0 status, one layout: [11] power,
 * [12] mode, [13] target humidity, [14] fan, [15] indoor humidity, [16] bit0 tank full, bit1 filter.
 */
public class DataBodyDeHumiRequest extends FactoryDataBody {

	private DeHumidification status = new DeHumidification();

	public DataBodyDeHumiRequest(byte msgType, byte bodyType) {
		super(TYPE_DEHUMI, msgType, bodyType);
	}

	@Override
	public void setDataBodyStatus(DeviceBean bean) {
		// Copies so later edits to the caller's bean don't change a prepared frame; a bean of
		// another type throws ClassCastException.
		status = new DeHumidification((DeHumidification) bean);
	}

	@Override
	public byte[] toBytes() {
		DeHumidification s = status;
		// Two flags share one byte: a full tank and a dirty filter give 1 | 2 = 3.
		return frame(new byte[] { (byte) s.powerMode, (byte) s.setMode, (byte) s.humidity_set, (byte) s.windSpeed,
				(byte) s.humidity, (byte) ((s.tankShow ? 1 : 0) | (s.filterShow ? 2 : 0)) });
	}

	@Override
	public DeviceBean toObject(byte[] data) {
		// Needs at least six payload bytes. Power and mode are read as signed bytes; the others
		// are masked to 0 to 255.
		byte[] p = payload(data);
		DeHumidification s = new DeHumidification();
		s.powerMode = p[0];
		s.setMode = p[1];
		s.humidity_set = p[2] & 0xFF;
		s.windSpeed = p[3] & 0xFF;
		s.humidity = p[4] & 0xFF;
		s.tankShow = (p[5] & 1) != 0;
		s.filterShow = (p[5] & 2) != 0;
		return s;
	}
}
