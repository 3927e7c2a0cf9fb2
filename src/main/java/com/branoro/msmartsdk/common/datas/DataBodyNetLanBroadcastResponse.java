/*
 * Encodes and decodes the discovery reply, turning raw fields into the forms the rest of the code
 * stores: a dotted IP string, unsigned port and subtype, single-byte counts as 0..255, and the
 * protocol byte as hex text. toBytes and parse walk the same field order, so a change to one must
 * be mirrored in the other. The IP and text fields start non-null.
 */
package com.branoro.msmartsdk.common.datas;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Discovery reply, type 0x8092: ip (4 bytes) | port (short) | SN | SSID | subtype (short) | protocol |
 * identification timeout | identification type | UDP version | MAC (length-prefixed) | random code.
 */
public class DataBodyNetLanBroadcastResponse extends DataBodyAppliances {
	private static final long serialVersionUID = 1L;

	public String mDeviceIP = "0.0.0.0";
	public int mDevicePort;
	public String mDeviceSN = "";
	public String mSSID = "";
	public int mSubType;
	public byte mProtocolVersion;
	public int mIdentificationTimeOut;
	public int mIdentificationType;
	public int mUdpVersion;
	public byte[] mMAC;
	public String mRandomCode = "";

	public String getDeviceIP() {
		return mDeviceIP;
	}

	public int getDevicePort() {
		return mDevicePort;
	}

	public String getDeviceSN() {
		return mDeviceSN;
	}

	public String getSSID() {
		return mSSID;
	}

	public int getSubType() {
		return mSubType;
	}

	/** "0xNN", as Util.StringToByte reads it. */
	public String getProtocolVersion() {
		// Masking first keeps the byte unsigned, so (byte)0xFF gives "0xFF" and (byte)0x03 gives
		// "0x03".
		return String.format("0x%02X", mProtocolVersion & 0xFF);
	}

	public int getIdentificationTimeOut() {
		return mIdentificationTimeOut;
	}

	public int getIdentificationType() {
		return mIdentificationType;
	}

	public int getUdpVersion() {
		return mUdpVersion;
	}

	public byte[] getMAC() {
		return mMAC;
	}

	public String getRandomCode() {
		return mRandomCode;
	}

	@Override
	public byte[] toBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String part : mDeviceIP.split("\\.")) {
			out.write(Integer.parseInt(part));
		}
		writeShort(out, mDevicePort);
		writeString(out, mDeviceSN);
		writeString(out, mSSID);
		writeShort(out, mSubType);
		out.write(mProtocolVersion);
		// write keeps only the low byte of these ints, so 300 goes out as 44, and parse reads them
		// back as 0..255.
		out.write(mIdentificationTimeOut);
		out.write(mIdentificationType);
		out.write(mUdpVersion);
		writeBytes(out, mMAC);
		writeString(out, mRandomCode);
		return out.toByteArray();
	}

	@Override
	public void parse(byte[] data) {
		ByteBuffer in = reader(data);
		mDeviceIP = (in.get() & 0xFF) + "." + (in.get() & 0xFF) + "." + (in.get() & 0xFF) + "." + (in.get() & 0xFF);
		// Masking reads the port unsigned, so a stored short of -1 becomes 65535.
		mDevicePort = in.getShort() & 0xFFFF;
		mDeviceSN = readString(in);
		mSSID = readString(in);
		mSubType = in.getShort() & 0xFFFF;
		mProtocolVersion = in.get();
		mIdentificationTimeOut = in.get() & 0xFF;
		mIdentificationType = in.get() & 0xFF;
		mUdpVersion = in.get() & 0xFF;
		mMAC = readBytes(in);
		mRandomCode = readString(in);
	}

	@Override
	public String toString() {
		return "DataBodyNetLanBroadcastResponse{sn=" + mDeviceSN + ", ssid=" + mSSID + ", ip=" + mDeviceIP + ":" + mDevicePort
				+ ", subType=" + mSubType + ", protocol=" + getProtocolVersion() + ", udpVersion=" + mUdpVersion + "}";
	}
}
