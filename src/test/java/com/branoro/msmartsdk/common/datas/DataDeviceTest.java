/*
 * Checks that DataDevice keeps a single device id and gives it in both the decimal and the
 * twelve-hex-digit form, whichever form was set.
 */
package com.branoro.msmartsdk.common.datas;

import static org.junit.Assert.*;

import com.branoro.msmartsdk.common.utils.Util;

import org.junit.Test;

public class DataDeviceTest {

	@Test
	public void keepsOneIdAndGivesBothForms() {
		DataDevice lan = new DataDevice();
		lan.setDeviceId("0a0000000010");
		// The hex string lists six bytes lowest first: 0x10000000000A = 17592186044426.
		assertEquals("17592186044426", lan.getDecDeviceId());
		assertEquals("0a0000000010", lan.getHexDeviceId());

		DataDevice server = new DataDevice();
		server.setDeviceId("17592186044426");
		assertEquals("0a0000000010", server.getHexDeviceId());
		assertFalse(server.isTemporaryDeviceId());

		// small ids keep the 6 bytes of a frame header
		server.setDeviceId("10");
		// 10 is 0x0a in the lowest byte, followed by five zero bytes, which makes twelve hex
		// digits.
		assertEquals("0a0000000000", server.getHexDeviceId());

		// the id made up from the access point before the server gives one
		DataDevice ap = new DataDevice();
		ap.setDeviceId(Util.getDeviceId("net_ac_1234", "aa:bb:cc:dd:ee:ff"));
		// An id from Util.getDeviceId is flagged temporary, while the decimal id set on server is
		// not.
		assertTrue(ap.isTemporaryDeviceId());

		// a copy has its own stored columns
		DataDevice copy = new DataDevice(lan);
		copy.setDeviceId("11");
		// The copy's new id leaves the original's decimal form unchanged.
		assertEquals("17592186044426", lan.getDecDeviceId());
	}
}
