/*
 * Encodes and decodes the router settings body, where each text field follows its own one-byte
 * length. toBytes trusts the length fields rather than the strings, so callers must set ssidLenght
 * and passwordLenght to the UTF-8 byte counts. parse reads each length first and sizes its array
 * from it.
 */
package com.branoro.msmartsdk.common.datas;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Router settings, type 0x0068: encryption mode (WifiSecurityType ordinal) | SSID length | SSID bytes |
 * password length | password bytes.
 */
public class DataBodyNetConfigWifiRequest extends DataBodyAppliances {
	private static final long serialVersionUID = 1L;

	public byte encryptMode;
	public byte ssidLenght;
	public String ssidContent;
	public byte passwordLenght;
	public String passwordContent;

	@Override
	public byte[] toBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(encryptMode);
		out.write(ssidLenght);
		byte[] ssid = ssidContent == null ? new byte[0] : ssidContent.getBytes(StandardCharsets.UTF_8);
		// The & 0xFF reads the length as 0..255, so (byte)0xC8 means 200. A length above the
		// encoded byte count makes write throw IndexOutOfBoundsException, and a null string counts
		// as zero bytes.
		out.write(ssid, 0, ssidLenght & 0xFF);
		out.write(passwordLenght);
		byte[] password = passwordContent == null ? new byte[0] : passwordContent.getBytes(StandardCharsets.UTF_8);
		out.write(password, 0, passwordLenght & 0xFF);
		return out.toByteArray();
	}

	@Override
	public void parse(byte[] data) {
		ByteBuffer in = reader(data);
		encryptMode = in.get();
		ssidLenght = in.get();
		byte[] ssid = new byte[ssidLenght & 0xFF];
		in.get(ssid);
		ssidContent = new String(ssid, StandardCharsets.UTF_8);
		passwordLenght = in.get();
		byte[] password = new byte[passwordLenght & 0xFF];
		in.get(password);
		passwordContent = new String(password, StandardCharsets.UTF_8);
	}
}
