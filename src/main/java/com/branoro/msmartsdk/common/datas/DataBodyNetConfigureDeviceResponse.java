/*
 * Carries one int error code: toBytes writes it with writeInt and parse reads it with getInt, so a
 * body shorter than four bytes throws BufferUnderflowException.
 */
package com.branoro.msmartsdk.common.datas;

import java.io.ByteArrayOutputStream;

/**
 * Reply 0x8070: error code (int, 0 = accepted).
 */
public class DataBodyNetConfigureDeviceResponse extends DataBodyAppliances {
	private static final long serialVersionUID = 1L;

	public int mErrorCode;

	public int getErrorCode() {
		return mErrorCode;
	}

	@Override
	public byte[] toBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeInt(out, mErrorCode);
		return out.toByteArray();
	}

	@Override
	public void parse(byte[] data) {
		mErrorCode = reader(data).getInt();
	}
}
