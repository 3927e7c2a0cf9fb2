/*
 * Holds the header values of one LAN frame next to its typed body, in public fields that the code
 * building and reading frames fills and reads directly.
 */
package com.branoro.msmartsdk.common.datas;

import java.io.Serializable;

/**
 * One LAN message: the header fields of the frame and its body (layout in IDataHeaderAppliances).
 */
public class DataMessageAppliances implements Serializable {
	private static final long serialVersionUID = 1L;

	public byte mDeviceType;
	/** 12 hex characters, the 6 id bytes in frame order. */
	public String mDeviceID;
	public byte mDeviceProtocol;
	public short mDeviceSubType;
	public short mMessageType;
	public int mMessageId;
	public DataBodyAppliances mDataBody;

	public DataMessageAppliances() {
	}

	public DataMessageAppliances(byte deviceType, String deviceId, short messageType) {
		this.mDeviceType = deviceType;
		this.mDeviceID = deviceId;
		this.mMessageType = messageType;
	}

	public DataMessageAppliances(byte deviceType, String deviceId, byte protocol, short subType, short messageType) {
		// Delegates the shared fields, so protocol and subtype stay 0 with the shorter
		// constructor, and mMessageId stays 0 with both.
		this(deviceType, deviceId, messageType);
		this.mDeviceProtocol = protocol;
		this.mDeviceSubType = subType;
	}

	/**
	 * Returns this, so a message can be built and given its body in one expression.
	 */
	public DataMessageAppliances setDataBody(DataBodyAppliances body) {
		this.mDataBody = body;
		return this;
	}

	@Override
	public String toString() {
		// The mask prints a reply type unsigned: (short)0x8092 is negative but shows as 8092.
		return "DataMessageAppliances{type=0x" + Integer.toHexString(mMessageType & 0xFFFF) + ", id=" + mMessageId
				+ ", deviceType=" + mDeviceType + ", deviceId=" + mDeviceID + ", protocol=" + mDeviceProtocol
				+ ", subType=" + mDeviceSubType + ", body=" + mDataBody + "}";
	}
}
