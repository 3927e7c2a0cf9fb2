/*
 * Sends a body of one fixed byte. parse ignores its input because the body has no fields to read.
 */
package com.branoro.msmartsdk.common.datas;

/**
 * Device information query ("A0"), type 0x0020: the single byte 0xA0. Appliance payloads on the
 * same type start with 0xAA, so the two never meet.
 */
public class DataBodyDevGetInformationRequest extends DataBodyAppliances {
	private static final long serialVersionUID = 1L;
	public static final byte INFORMATION = (byte) 0xA0;

	@Override
	public byte[] toBytes() {
		return new byte[]{INFORMATION};
	}

	@Override
	public void parse(byte[] data) {
	}
}
