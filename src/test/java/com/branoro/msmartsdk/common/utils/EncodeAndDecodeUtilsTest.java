/*
 * Exercises the singleton's cipher and digest helpers: the access-token key exchange, SN
 * encryption under the recovered key, and the plain and salted digests. Each assertion pairs an
 * encode call with its decode, or with a fixed digest.
 */
package com.branoro.msmartsdk.common.utils;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncodeAndDecodeUtilsTest {
	private final EncodeAndDecodeUtils utils = EncodeAndDecodeUtils.getInstance();

	/** Login: the server sends accessToken = AES(dataKey, appKey); the SDK recovers dataKey and sends SNs under it. */
	@Test
	public void dataKeyHandshakeAndSnRoundTrip() {
		String appKey = "YOUR_APP_KEY";
		String dataKey = "0f1e2d3c4b5a69788796a5b4c3d2e1f0";
		// dataKey is the data and appKey is the cipher key, so only a holder of appKey can read
		// dataKey back out of the token.
		String accessToken = utils.eaesWithKey(dataKey, appKey);
		assertEquals(dataKey, utils.daesWithKey(accessToken, appKey));

		String sn = "000000P0000000Q1B88C29C963BC0000";
		String sent = utils.encodeAES(sn, dataKey);
		assertTrue(sent.matches("[0-9a-f]+"));
		assertEquals(sent, utils.encodeAES(sn, dataKey)); // deterministic: the server can match stored SNs
		assertEquals(sn, utils.decodeAES(sent, dataKey));
		assertNotEquals(sn, utils.decodeAES(sent, appKey));
		// Input that is not hex yields null rather than an exception.
		assertNull(utils.decodeAES("not hex", dataKey));
	}

	/** Digests are lower-case hex of the standard algorithms; esha salts the digest with loginId and appKey. */
	@Test
	public void digestsAndPasswordHash() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", utils.encodeMD5("abc"));
		// Sixty-four hex digits make a 256-bit digest.
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", utils.encodeSHA("abc"));
		// The expected value shows the salting order: loginId, then the hash of the password, then
		// appKey, all hashed again.
		assertEquals(utils.encodeSHA("id" + utils.encodeSHA("secret") + "key"), utils.esha("secret", "id", "key"));
		assertNotEquals(utils.esha("secret", "id", "key"), utils.esha("secret", "id2", "key"));
	}
}
