/*
 * Base for message bodies, with helpers that write fields into a ByteArrayOutputStream and read
 * them back from a little-endian ByteBuffer. A subclass's toBytes and parse must handle fields in
 * the same order. Reads advance the buffer position, so parse takes fields strictly in sequence,
 * and running short throws BufferUnderflowException.
 */
package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Common supertype of the message bodies. Numbers are little-endian, a string is one length byte
 * and its UTF-8 bytes, a device id is its 6 bytes.
 */
public abstract class DataBodyAppliances implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The body bytes as they travel in the frame. */
	public abstract byte[] toBytes();

	/** Reads the fields from body bytes; throws a RuntimeException when they do not fit. */
	public abstract void parse(byte[] data);

	protected static ByteBuffer reader(byte[] data) {
		return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * ByteArrayOutputStream.write(int) keeps only the low 8 bits, so this writes the low byte and
	 * then the next one; 0x1234 gives 34 12.
	 */
	protected static void writeShort(ByteArrayOutputStream out, int value) {
		out.write(value);
		out.write(value >> 8);
	}

	/**
	 * Writes two shorts, low half first; 0x12345678 gives 78 56 34 12.
	 */
	protected static void writeInt(ByteArrayOutputStream out, int value) {
		writeShort(out, value);
		writeShort(out, value >> 16);
	}

	protected static void writeBytes(ByteArrayOutputStream out, byte[] bytes) {
		int length = bytes == null ? 0 : bytes.length;
		// Only the low 8 bits of the length are written, so arrays must be at most 255 bytes long.
		// Null and empty arrays both write a single 0.
		out.write(length);
		if (length > 0) out.write(bytes, 0, length);
	}

	protected static void writeString(ByteArrayOutputStream out, String text) {
		writeBytes(out, text == null ? null : text.getBytes(StandardCharsets.UTF_8));
	}

	/** Null when the length byte is 0. */
	protected static byte[] readBytes(ByteBuffer in) {
		int length = in.get() & 0xFF;
		// Because length 0 maps to null and readString maps null to "", a null or empty string
		// written by writeString parses back as an empty string.
		if (length == 0) return null;
		byte[] bytes = new byte[length];
		in.get(bytes);
		return bytes;
	}

	protected static String readString(ByteBuffer in) {
		byte[] bytes = readBytes(in);
		return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
	}

	/** A hex id, zero-padded or cut to 6 bytes. */
	public static byte[] deviceIdBytes(String hexId) {
		byte[] id = new byte[IDataHeaderAppliances.DEVICE_ID_LENGTH];
		// Example: if the hex string yields 4 bytes, they fill the first 4 positions and the last
		// 2 stay zero; if it yields 8, only the first 6 are kept.
		byte[] given = Util.hexStringToBytes(hexId);
		System.arraycopy(given, 0, id, 0, Math.min(given.length, id.length));
		return id;
	}

	protected static String readDeviceId(ByteBuffer in) {
		byte[] id = new byte[IDataHeaderAppliances.DEVICE_ID_LENGTH];
		in.get(id);
		return Util.bytesToHexString(id);
	}

	@Override
	public String toString() {
		// Calls toBytes, so printing a body shows its encoding.
		return getClass().getSimpleName() + "[" + Util.bytesToHexString(toBytes()) + "]";
	}
}
