/*
 * Encodes and decodes the configure body: a fixed-length device id followed by three strings and a
 * byte array, each written with the base class helpers. parse must read the fields in exactly the
 * order toBytes writes them, since nothing in the body marks where a field starts.
 */
package com.branoro.msmartsdk.common.datas;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Router settings with a random code, type 0x0070: device id (6 bytes) | router SSID | password |
 * router BSSID (the user account in the family flow) | random code (length-prefixed bytes).
 */
public class DataBodyNetConfigureDeviceRequest extends DataBodyAppliances {
	private static final long serialVersionUID = 1L;

	public String mDeviceID;
	public String mSSID;
	public String mPassword;
	public String mBSSID;
	public byte[] mRandomCode;

	/**
	 * Leaves every field null for parse to fill.
	 */
	public DataBodyNetConfigureDeviceRequest() {
	}

	public DataBodyNetConfigureDeviceRequest(String deviceId, String ssid, String password, String bssid, byte[] randomCode) {
		this.mDeviceID = deviceId;
		this.mSSID = ssid;
		this.mPassword = password;
		this.mBSSID = bssid;
		this.mRandomCode = randomCode;
	}

	@Override
	public byte[] toBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Only the first DEVICE_ID_LENGTH bytes of the converted id go out, which keeps the id
		// fixed-width ahead of the variable fields.
		out.write(deviceIdBytes(mDeviceID), 0, IDataHeaderAppliances.DEVICE_ID_LENGTH);
		writeString(out, mSSID);
		writeString(out, mPassword);
		writeString(out, mBSSID);
		writeBytes(out, mRandomCode);
		return out.toByteArray();
	}

	@Override
	public void parse(byte[] data) {
		ByteBuffer in = reader(data);
		mDeviceID = readDeviceId(in);
		mSSID = readString(in);
		mPassword = readString(in);
		mBSSID = readString(in);
		mRandomCode = readBytes(in);
	}
}
