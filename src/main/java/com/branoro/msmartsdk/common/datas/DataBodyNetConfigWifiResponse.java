/*
 * Carries one result byte both ways; parse reads only the first byte and throws
 * ArrayIndexOutOfBoundsException on an empty array.
 */
package com.branoro.msmartsdk.common.datas;

/**
 * Reply 0x8068 to the router settings: result (0 = accepted).
 */
public class DataBodyNetConfigWifiResponse extends DataBodyAppliances {
	private static final long serialVersionUID = 1L;

	public byte result;

	@Override
	public byte[] toBytes() {
		return new byte[]{result};
	}

	@Override
	public void parse(byte[] data) {
		result = data[0];
	}
}
