/*
 * Holds a single result byte. toBytes always yields one byte, and parse takes only data[0],
 * throwing ArrayIndexOutOfBoundsException on an empty array.
 */
package com.branoro.msmartsdk.common.datas;

/**
 * Reply 0x8088 to the firmware upgrade request: result (0 = the module starts fetching).
 */
public class DataBodyNetLanWifiFirmwareUpgradeResponse extends DataBodyAppliances {
	private static final long serialVersionUID = 1L;

	public byte mResult;

	public byte getResult() {
		return mResult;
	}

	@Override
	public byte[] toBytes() {
		return new byte[]{mResult};
	}

	@Override
	public void parse(byte[] data) {
		mResult = data[0];
	}
}
