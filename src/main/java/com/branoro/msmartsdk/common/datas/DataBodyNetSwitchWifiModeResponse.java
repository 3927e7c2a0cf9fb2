/*
 * Mirrors the request's one-byte layout: toBytes emits mode and parse takes data[0], failing on an
 * empty array.
 */
package com.branoro.msmartsdk.common.datas;

/**
 * Reply 0x8081: the mode now set.
 */
public class DataBodyNetSwitchWifiModeResponse extends DataBodyAppliances {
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
