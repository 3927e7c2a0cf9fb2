/*
 * Checks that the two map builders turn their enum field constants into the exact string keys the
 * screens look up. Each test chains put calls and then reads the map that build returns. Every
 * value comes back unchanged, so the builders neither rename nor convert what they store.
 */
package com.branoro.msmartsdk.common.utils;

import static org.junit.Assert.*;

import java.util.Map;

import org.junit.Test;

public class ConvertDataDeviceToMapTest {

	/** The keys HomeActivity, WifiActivity and SignInActivity read from the SDK's maps. */
	@Test
	public void keysTheScreensRead() {
		Map<String, Object> device = new ConvertDataDeviceToMap()
				.put(ConvertDataDeviceToMap.DataDeviceFiled.SSID, "net_ac_0001")
				.put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_NAME, "Bedroom")
				.put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_ID, "123")
				.put(ConvertDataDeviceToMap.DataDeviceFiled.SN, "SN1")
				.put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_TYPE, "0xAC")
				.put(ConvertDataDeviceToMap.DataDeviceFiled.IS_ONLINE, Boolean.TRUE).build();
		assertEquals("net_ac_0001", device.get("deviceSSID"));
		assertEquals("Bedroom", device.get("deviceName"));
		assertEquals("123", device.get("deviceID"));
		assertEquals("SN1", device.get("SN"));
		assertEquals("0xAC", device.get("deviceType"));
		assertEquals(Boolean.TRUE, device.get("isOnline"));

		Map<String, Object> user = new ConvertDataUserToMap()
				.put(ConvertDataUserToMap.DataUserFiled.USER_ID, 7L)
				.put(ConvertDataUserToMap.DataUserFiled.USER_NICKNAME, "n")
				.put(ConvertDataUserToMap.DataUserFiled.USER_PIC_URL, "u")
				.put(ConvertDataUserToMap.DataUserFiled.USER_REGISTER_TIME, "t").build();
		// 7L is boxed as a Long and compared with equals, so a builder that stored the id as an
		// Integer would fail here.
		assertEquals(7L, user.get("userId"));
		assertEquals("n", user.get("userNickName"));
		assertEquals("u", user.get("userPicUrl"));
		assertEquals("t", user.get("userRegisterTime"));
	}
}
