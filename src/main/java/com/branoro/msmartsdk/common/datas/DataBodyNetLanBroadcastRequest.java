/*
 * An empty body both ways: toBytes returns a zero-length array and parse ignores whatever it
 * receives.
 */
package com.branoro.msmartsdk.common.datas;

/**
 * Discovery request, type 0x0092: no fields.
 */
public class DataBodyNetLanBroadcastRequest extends DataBodyAppliances {
	private static final long serialVersionUID = 1L;

	@Override
	public byte[] toBytes() {
		return new byte[0];
	}

	@Override
	public void parse(byte[] data) {
	}
}
