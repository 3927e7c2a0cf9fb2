/*
 * Encodes the reply as the 0xA0 marker followed by the subtype as a little-endian short.
 */
package com.branoro.msmartsdk.common.datas;

import java.io.ByteArrayOutputStream;

/**
 * Reply 0x8020 to the information query: 0xA0 | subtype (short). The protocol version travels in
 * the frame header.
 */
public class DataBodyDevGetInformationResponse extends DataBodyAppliances {
	private static final long serialVersionUID = 1L;
	/**
	 * One marker byte plus two bytes of subtype.
	 */
	public static final int LENGTH = 3;

	public short mDeviceSubType;

	@Override
	public byte[] toBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(DataBodyDevGetInformationRequest.INFORMATION);
		writeShort(out, mDeviceSubType);
		return out.toByteArray();
	}

	@Override
	public void parse(byte[] data) {
		// The absolute read at index 1 skips the marker without checking it. Example: A0 01 00
		// gives subtype 1, while fewer than 3 bytes throws IndexOutOfBoundsException.
		mDeviceSubType = reader(data).getShort(1);
	}
}
