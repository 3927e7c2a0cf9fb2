/*
 * Formats byte arrays as upper-case hex strings, one two-digit entry per byte, for log output.
 */
package com.branoro.util;

public class Utils {
	/** Each byte as two hex digits, for logging; null gives an empty array. */
	public static String[] parseBytes2HexStr(byte[] data) {
		if (data == null)
			return new String[0];
		String[] hex = new String[data.length];
		for (int i = 0; i < data.length; i++)
			hex[i] = String.format("%02X", data[i] & 0xFF);
		return hex;
	}
}
