/*
 * An unchecked exception carrying an error code, its text and optionally the raw server reply; the
 * text also becomes getMessage through the superclass.
 */
package com.branoro.msmartsdk.common.exception;

/**
 * An SDK or server error: code, readable text and, for server replies, the raw JSON.
 */
public class MSmartError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int errorCode;
	private final String errorMsg;
	private final String jsonStr;

	public MSmartError(int errorCode) {
		// Looks up the text in Code.getCodeMessage, so an unlisted code still gets an unknown
		// error text.
		this(errorCode, Code.getCodeMessage(errorCode));
	}

	public MSmartError(int errorCode, String errorMsg) {
		this(errorCode, errorMsg, null);
	}

	public MSmartError(int errorCode, String errorMsg, String jsonStr) {
		super(errorMsg);
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
		this.jsonStr = jsonStr;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public String getJsonStr() {
		return jsonStr;
	}

	@Override
	public String toString() {
		// Leaves out jsonStr; read getJsonStr for the raw reply.
		return "MSmartError{errorCode=" + errorCode + ", errorMsg=" + errorMsg + "}";
	}
}
