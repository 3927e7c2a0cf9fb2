/*
 * Encodes and reads a one-byte timeout body. parse takes the first byte, ignores any rest, and
 * throws on an empty array.
 */
package com.branoro.msmartsdk.common.datas;

/**
 * Asks for identification, type 0x008C: timeout (one byte).
 */
public class DataBodyDevGetIdentificationRequest extends DataBodyAppliances {
	private static final long serialVersionUID = 1L;

	public byte timeout;

	@Override
	public byte[] toBytes() {
		return new byte[]{timeout};
	}

	@Override
	public void parse(byte[] data) {
		timeout = data[0];
	}
}
