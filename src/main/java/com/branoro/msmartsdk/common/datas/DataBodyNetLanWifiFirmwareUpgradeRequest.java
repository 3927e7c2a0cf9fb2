/*
 * An empty body both ways: toBytes returns a zero-length array and parse ignores its input.
 */
package com.branoro.msmartsdk.common.datas;

/**
 * Wi-Fi module firmware upgrade over the LAN, type 0x0088: no fields.
 */
public class DataBodyNetLanWifiFirmwareUpgradeRequest extends DataBodyAppliances {
	private static final long serialVersionUID = 1L;

	@Override
	public byte[] toBytes() {
		return new byte[0];
	}

	@Override
	public void parse(byte[] data) {
	}
}
