/*
 * Holds a raw body and passes it through unchanged in both directions.
 */
package com.branoro.msmartsdk.common.datas;

/**
 * A body carried as given: empty for the heartbeat, the appliance payload for device data, and any
 * body whose type has no class of its own.
 */
public class DataBodyNetAppliances extends DataBodyAppliances {
	private static final long serialVersionUID = 1L;
	/**
	 * Starting empty means toBytes never returns null unless parse is given null.
	 */
	private byte[] data = new byte[0];

	public DataBodyNetAppliances() {
	}

	public DataBodyNetAppliances(byte[] data) {
		if (data != null) this.data = data;
	}

	public byte[] getData() {
		return data;
	}

	@Override
	public byte[] toBytes() {
		// Returns the held array itself, not a copy, so changing the result changes this body.
		return data;
	}

	@Override
	public void parse(byte[] data) {
		this.data = data;
	}
}
