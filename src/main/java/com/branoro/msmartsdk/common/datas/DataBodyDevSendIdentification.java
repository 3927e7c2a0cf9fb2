/*
 * Encodes a fixed-length device id followed by the SN as a length-prefixed UTF-8 string, and reads
 * them back in the same order.
 */
package com.branoro.msmartsdk.common.datas;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Identification, type 0x008B: device id (6 bytes) | SN.
 */
public class DataBodyDevSendIdentification extends DataBodyAppliances {
	private static final long serialVersionUID = 1L;

	public String mDeviceID;
	public String mDeviceSN;

	@Override
	public byte[] toBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Always exactly DEVICE_ID_LENGTH bytes, so the SN's length byte sits at a fixed position.
		// A null SN is written as length 0 and parses back as an empty string.
		out.write(deviceIdBytes(mDeviceID), 0, IDataHeaderAppliances.DEVICE_ID_LENGTH);
		writeString(out, mDeviceSN);
		return out.toByteArray();
	}

	@Override
	public void parse(byte[] data) {
		ByteBuffer in = reader(data);
		mDeviceID = readDeviceId(in);
		mDeviceSN = readString(in);
	}
}
