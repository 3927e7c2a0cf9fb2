/*
 * A one-byte body: toBytes sends mode alone and parse reads only the first byte, throwing on an
 * empty array.
 */
package com.branoro.msmartsdk.common.datas;

/**
 * Switches the Wi-Fi mode, type 0x0081: mode (2 = AP to station).
 */
public class DataBodyNetSwitchWifiModeRequest extends DataBodyAppliances {
	private static final long serialVersionUID = 1L;

	public byte mode;

	@Override
	public byte[] toBytes() {
		return new byte[]{mode};
	}

	@Override
	public void parse(byte[] data) {
		mode = data[0];
	}
}
