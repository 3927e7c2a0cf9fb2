/*
 * Encodes and decodes the firmware version reply: one byte, a short, then three single bytes,
 * written and read in that order. All fields keep Java's signed types, so a wire byte 0xC8 reads
 * back as -56 and a short above 0x7FFF reads back negative. Callers wanting the unsigned value
 * must mask with 0xFF or 0xFFFF.
 */
package com.branoro.msmartsdk.common.datas;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Reply 0x8087: function code | hardware and protocol (short) | weeks | year | version.
 */
public class DataBodyNetWifiFirmwareVersionResponse extends DataBodyAppliances {
	private static final long serialVersionUID = 1L;

	public byte mFunctionCode;
	public short mHardwareAndProtocol;
	public byte mWeeks;
	public byte mYear;
	public byte mVersion;

	public byte getFunctionCode() {
		return mFunctionCode;
	}

	public short getHardwareAndProtocol() {
		return mHardwareAndProtocol;
	}

	public byte getWeeks() {
		return mWeeks;
	}

	public byte getYear() {
		return mYear;
	}

	public byte getVersion() {
		return mVersion;
	}

	@Override
	public byte[] toBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(mFunctionCode);
		writeShort(out, mHardwareAndProtocol);
		out.write(mWeeks);
		out.write(mYear);
		out.write(mVersion);
		return out.toByteArray();
	}

	@Override
	public void parse(byte[] data) {
		ByteBuffer in = reader(data);
		mFunctionCode = in.get();
		mHardwareAndProtocol = in.getShort();
		mWeeks = in.get();
		mYear = in.get();
		mVersion = in.get();
	}
}
