/*
 * Checks the sign-in validators for mail addresses, mobile numbers and password length.
 */
package com.branoro.msmartsdk.common.utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class RegularManagerTest {

	/** Sign-in accepts a mail or mobile account and a 6-16 character password (the screen's rule). */
	@Test
	public void accountAndPasswordRules() {
		assertTrue(RegularManager.checkMailRegular("user.name+x@example.co.uk"));
		assertFalse(RegularManager.checkMailRegular("user@example"));
		// A null address is rejected, not turned into an exception.
		assertFalse(RegularManager.checkMailRegular(null));
		// A leading plus sign with a country code is accepted.
		assertTrue(RegularManager.checkMobileNumber("+8613800138000"));
		assertFalse(RegularManager.checkMobileNumber("user@example.com"));
		// Both bounds are inclusive: 6 and 16 characters pass, while 5 and 17 fail.
		assertTrue(RegularManager.checkPassword("123456"));
		assertTrue(RegularManager.checkPassword("1234567890123456"));
		assertFalse(RegularManager.checkPassword("12345"));
		assertFalse(RegularManager.checkPassword("12345678901234567"));
	}
}
