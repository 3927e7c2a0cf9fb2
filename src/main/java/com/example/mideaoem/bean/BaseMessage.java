/*
 * Carries a call's numeric result code, which defaults to 0, and an optional message between the
 * parsers and the callbacks.
 */
package com.example.mideaoem.bean;

/**
 * Result code and message of a call; toString() is shown to users.
 */
public class BaseMessage {
	private int code;
	private String message;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		// Falls back to the code when the message is null or empty: code -2 with "bad reply"
		// prints "bad reply", and code 5 with no message prints "5".
		return message == null || message.isEmpty() ? String.valueOf(code) : message;
	}
}
