/*
 * Checks StringUtils. errorCodeToString gives the app's own text for codes it knows, such as 4001,
 * 4015 and 3204, and otherwise falls back to the SDK text from Code.getCodeMessage, as 1002 shows.
 * isEmail rejects an address with no @, one with nothing after the last part of its domain, and
 * null.
 */
package com.branoro.ai.aircondition.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.branoro.msmartsdk.common.exception.Code;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

	@Test
	public void errorCodesGiveTheAppTextThenTheSdkText() {
		assertEquals("Wi-Fi is not open", StringUtils.errorCodeToString(4001));
		assertEquals("Hotspot parameter invalid", StringUtils.errorCodeToString(4015));
		assertEquals("The request is over time. Please log in.", StringUtils.errorCodeToString(3204));
		assertEquals(Code.getCodeMessage(1002), StringUtils.errorCodeToString(1002));
	}

	@Test
	public void emailCheck() {
		assertTrue(StringUtils.isEmail("user@example.com"));
		assertFalse(StringUtils.isEmail("user@example"));
		assertFalse(StringUtils.isEmail("user.example.com"));
		assertFalse(StringUtils.isEmail(null));
	}
}
