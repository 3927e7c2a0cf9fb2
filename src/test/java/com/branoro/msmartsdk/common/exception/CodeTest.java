/*
 * Checks how MSmartError uses Code. A code alone takes its message from Code.getCodeMessage, and
 * an unknown code gets a generic text that includes the number. An error built from a server reply
 * keeps its code, message and raw JSON unchanged.
 */
package com.branoro.msmartsdk.common.exception;

import static org.junit.Assert.*;

import org.junit.Test;

public class CodeTest {

	@Test
	public void errorTakesTheCodeMessageAndKeepsServerReplies() {
		MSmartError local = new MSmartError(4063);
		assertEquals("device not found", local.getErrorMsg());
		// No fixed text is asserted for 1002; the error only has to use Code's message for it.
		assertEquals(Code.getCodeMessage(1002), new MSmartError(1002).getErrorMsg());
		assertNotEquals(Code.getCodeMessage(4032), Code.getCodeMessage(4034));
		// The fallback text carries the unknown code, so the number is not lost.
		assertEquals("unknown error: 9999", Code.getCodeMessage(9999));
		// the network failure code is the one getAllDeviceList falls back to the local list on
		assertEquals(1005, Code.SDK_NETWORK_SERVER_ERROR);

		String raw = "{\"errorCode\":\"3007\",\"msg\":\"wrong\",\"result\":{\"leftCount\":2}}";
		MSmartError server = new MSmartError(3007, "wrong", raw);
		assertEquals(3007, server.getErrorCode());
		assertEquals("wrong", server.getErrorMsg());
		// The raw reply is kept whole, so callers can still read fields such as result.leftCount
		// from it.
		assertEquals(raw, server.getJsonStr());
	}
}
