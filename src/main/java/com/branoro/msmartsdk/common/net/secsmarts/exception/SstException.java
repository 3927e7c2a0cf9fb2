/*
 * An IOException that also carries an int error code, so it fits IO-throwing signatures while
 * callers read getErrCode.
 */
package com.branoro.msmartsdk.common.net.secsmarts.exception;

import java.io.IOException;

/**
 * A failure of the secure session layer, with its error code.
 */
public class SstException extends IOException {
	private final int errCode;

	public SstException(int errCode, String message) {
		super(message);
		this.errCode = errCode;
	}

	public int getErrCode() {
		return errCode;
	}
}
