/*
 * Has no fields: toBytes gives a zero-length array and parse discards any input.
 */
package com.branoro.msmartsdk.common.datas;

/**
 * Wi-Fi module firmware version query, type 0x0087: no fields.
 */
public class DataBodyNetWifiFirmwareVersionRequest extends DataBodyAppliances {
	private static final long serialVersionUID = 1L;

	@Override
	public byte[] toBytes() {
		return new byte[0];
	}

	@Override
	public void parse(byte[] data) {
	}
}
