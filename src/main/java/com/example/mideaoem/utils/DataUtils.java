/*
 * Formats bytes as space-separated hex for logs; masking with 0xFF makes a byte of -1 print as FF,
 * and null gives an empty string.
 */
package com.example.mideaoem.utils;

public class DataUtils {
	/** "AA 0C AC ..." for logging frames. */
	public static String getByteArrayToHexString(byte[] data) {
		if (data == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			if (sb.length() > 0)
				sb.append(' ');
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}
}
