/*
 * Checks sign-in and registration input with fixed regular expressions that must match the whole
 * string; null always fails.
 */
package com.branoro.msmartsdk.common.utils;

import java.util.regex.Pattern;

/**
 * Input checks before a request goes out: mail address, mobile number, password.
 */
public final class RegularManager {
	private static final Pattern MAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/** Digits with an optional leading "+", 6 to 15 of them. */
	private static final Pattern MOBILE = Pattern.compile("^\\+?\\d{6,15}$");
	/** 6 to 16 characters, as the sign-in screen asks. */
	private static final Pattern PASSWORD = Pattern.compile("^.{6,16}$");

	private RegularManager() {
	}

	public static boolean checkMailRegular(String mail) {
		return mail != null && MAIL.matcher(mail).matches();
	}

	public static boolean checkMobileNumber(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	public static boolean checkPassword(String password) {
		return password != null && PASSWORD.matcher(password).matches();
	}
}
