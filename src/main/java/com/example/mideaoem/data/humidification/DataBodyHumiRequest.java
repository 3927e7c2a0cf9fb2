/*
 * Encodes a humidifier state into a six-byte payload and decodes a status frame back into a new
 * Humidification. The copy kept by setDataBodyStatus is what toBytes sends.
 */
package com.example.mideaoem.data.humidification;

import com.example.mideaoem.bean.DeviceBean;
import com.example.mideaoem.data.FactoryDataBody;

/**
 * Humidifier body: the 0x40 set command and the 0xC8/0xC0 status, one layout: [11] power,
 * [12] target level, [13] fan, [14] display light, [15] indoor humidity, [16] bit0 tank empty.
 */
public class DataBodyHumiRequest extends FactoryDataBody {

	private Humidification status = new Humidification();

	public DataBodyHumiRequest(byte msgType, byte bodyType) {
		super(TYPE_HUMI, msgType, bodyType);
	}

	@Override
	public void setDataBodyStatus(DeviceBean bean) {
		// Copies so later edits to the caller's bean don't change a prepared frame; a bean of
		// another type throws ClassCastException.
		status = new Humidification((Humidification) bean);
	}

	@Override
	public byte[] toBytes() {
		Humidification s = status;
		// The target byte carries the raw level value, e.g. HumiLevel4 sends 100. The display and
		// tank flags become 0 or 1.
		return frame(new byte[] { (byte) s.powerMode, (byte) s.humidity_set, (byte) s.windSpeed,
				(byte) (s.isDisplay ? 1 : 0), (byte) s.humidity, (byte) (s.tankShow ? 1 : 0) });
	}

	@Override
	public DeviceBean toObject(byte[] data) {
		// Needs at least six payload bytes. Any non-zero display byte reads as on, and only bit 0
		// of the last byte counts.
		byte[] p = payload(data);
		Humidification s = new Humidification();
		s.powerMode = p[0];
		s.humidity_set = p[1] & 0xFF;
		s.windSpeed = p[2] & 0xFF;
		s.isDisplay = p[3] != 0;
		s.humidity = p[4] & 0xFF;
		s.tankShow = (p[5] & 1) != 0;
		return s;
	}
}
