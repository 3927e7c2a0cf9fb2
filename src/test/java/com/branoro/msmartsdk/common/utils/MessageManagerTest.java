/*
 * Round-trips device messages through the framing code. Util.parcel builds a frame from a
 * DataMessageAppliances and its body, Util.parse reads it back, and SecurityUtils wraps raw
 * payloads for LAN and WAN. The tests cover field-by-field body serialisation, how message type
 * 0x8020 yields its body class, and rejection of corrupt frames. They also cover header search
 * within a buffer and the frame size ceiling.
 */
package com.branoro.msmartsdk.common.utils;

import static org.junit.Assert.*;

import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetAppliances;
import com.branoro.msmartsdk.common.datas.DataBodyNetConfigWifiRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetLanBroadcastResponse;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {

	/** Router settings, as the configuration flow sends them, and the discovery reply it reads. */
	@Test
	public void bodiesRoundTripThroughParcelAndParse() {
		DataBodyNetConfigWifiRequest wifi = new DataBodyNetConfigWifiRequest();
		// The scan capability string maps to a WifiSecurityType, and its ordinal becomes the byte
		// on the wire; a later assertion pins that ordinal at 2.
		wifi.encryptMode = (byte) WifiSecurityType.getScanResultSecurity("[WPA2-PSK-CCMP][ESS]").ordinal();
		wifi.ssidContent = "Büro";
		// The length is counted in UTF-8 bytes, not characters: "Büro" has 4 characters but 5
		// bytes, because ü encodes as two.
		wifi.ssidLenght = (byte) wifi.ssidContent.getBytes(StandardCharsets.UTF_8).length;
		wifi.passwordContent = "secret1";
		wifi.passwordLenght = 7;
		DataMessageAppliances message = new DataMessageAppliances((byte) 0xAC, "78563412acff", (byte) 3, (short) 0x0102, (short) 0x68)
				.setDataBody(wifi);
		// The id is set after construction, so the round trip also proves that it reaches the
		// header.
		message.mMessageId = 77;
		byte[] frame = Util.parcel(message, true);
		// The length the header declares must equal the whole frame, because a stream reader uses
		// it to cut frames apart.
		assertEquals(frame.length, MessageManager.GetMessageLength(frame));

		DataMessageAppliances back = Util.parse(frame);
		assertEquals((byte) 0xAC, back.mDeviceType);
		assertEquals("78563412acff", back.mDeviceID);
		assertEquals(3, back.mDeviceProtocol);
		assertEquals(0x0102, back.mDeviceSubType);
		assertEquals(0x68, back.mMessageType);
		assertEquals(77, back.mMessageId);
		DataBodyNetConfigWifiRequest wifiBack = (DataBodyNetConfigWifiRequest) back.mDataBody;
		assertEquals(2, wifiBack.encryptMode);
		assertEquals("Büro", wifiBack.ssidContent);
		assertEquals("secret1", wifiBack.passwordContent);

		DataBodyNetLanBroadcastResponse found = new DataBodyNetLanBroadcastResponse();
		found.mDeviceIP = "192.168.1.20";
		found.mDevicePort = 6444;
		found.mDeviceSN = "0000AC00000000000000012345678";
		found.mSSID = "midea_ac_1234";
		found.mSubType = 0x0102;
		found.mProtocolVersion = 3;
		found.mUdpVersion = 2;
		found.mRandomCode = "r";
		byte[] reply = Util.parcel(new DataMessageAppliances((byte) 0xAC, "000000000000", (short) 0x8092).setDataBody(found), true);
		DataBodyNetLanBroadcastResponse foundBack = (DataBodyNetLanBroadcastResponse) Util.parse(reply).mDataBody;
		assertEquals("192.168.1.20", foundBack.getDeviceIP());
		assertEquals(6444, foundBack.getDevicePort());
		assertEquals(found.mDeviceSN, foundBack.getDeviceSN());
		assertEquals("midea_ac_1234", foundBack.getSSID());
		assertEquals(0x0102, foundBack.getSubType());
		assertEquals(3, Util.StringToByte(foundBack.getProtocolVersion()));
		assertEquals(2, foundBack.getUdpVersion());
		// The MAC was never set, so it parses back as null.
		assertNull(foundBack.getMAC());
		assertEquals("r", foundBack.getRandomCode());
	}

	/** 0x8020 carries either the information reply or an appliance payload, which stays as sent. */
	@Test
	public void deviceDataTravelsPlainUnderTheIdOfItsDevice() {
		SecurityUtils security = new SecurityUtils();
		byte[] payload = {(byte) 0xAA, 0x0B, (byte) 0xAC, 0, 0, 0, 0, 0, 3, 3, (byte) 0xC0, 0x01};
		short id = SecurityUtils.getMessageId();
		// The id goes out as decimal "123" and comes back in mDeviceID in hex form, so it is
		// converted back before the comparison.
		DataMessageAppliances data = security.getLanDecrypt(security.getLanEncrypt("123", (short) 0x8020, id, payload));
		assertEquals("123", Util.hexToDecString(data.mDeviceID));
		assertEquals(id, data.mMessageId);
		assertTrue(data.mDataBody instanceof DataBodyNetAppliances);
		// Re-serialising the body gives back the original 12 bytes, so both the LAN and the WAN
		// wrapping carry the appliance payload unchanged.
		assertArrayEquals(payload, new BodyManager().parcel(data));
		assertArrayEquals(payload, new BodyManager().parcel(security.getWanDecrypt(security.getWanEncrypt("123", id, payload))));

		DataBodyDevGetInformationResponse info = new DataBodyDevGetInformationResponse();
		info.mDeviceSubType = 0x0102;
		byte[] infoFrame = security.getLanEncrypt("123", (short) 0x8020, id, info.toBytes());
		// The same message type carrying an information-reply body parses into
		// DataBodyDevGetInformationResponse, so the type alone does not fix the body class.
		assertEquals(0x0102, ((DataBodyDevGetInformationResponse) Util.parse(infoFrame).mDataBody).mDeviceSubType);
	}

	@Test
	public void damagedFramesAreRejectedAndHeadersFoundAfterNoise() {
		byte[] frame = new SecurityUtils().getLanEncrypt("1", (short) 0x40, (short) 5, new byte[]{1, 2, 3});
		byte[] damaged = frame.clone();
		// Bumping the byte just before the end, or dropping the last byte, both make parse return
		// null.
		damaged[damaged.length - 2]++;
		assertNull(Util.parse(damaged));
		assertNull(Util.parse(java.util.Arrays.copyOf(frame, frame.length - 1)));

		byte[] noisy = new byte[frame.length + 3];
		noisy[0] = 0x5A;
		System.arraycopy(frame, 0, noisy, 3, frame.length);
		// The search skips the three leading bytes, including the lone 0x5A at index 0, and
		// returns the offset where the frame starts.
		assertEquals(3, MessageManager.GetMessageHeader(noisy));
		assertEquals(-1, MessageManager.GetMessageHeader(new byte[]{0x5A, 0x5A, 0, 0, 1}));

		// A frame must fit ChannelTcp's 512-byte buffer.
		assertNull(new SecurityUtils().getLanEncrypt("1", (short) 0x20, (short) 1, new byte[512 - 18]));
		// A worked limit: 493 payload bytes plus 19 bytes of framing make exactly 512. At 494
		// bytes the frame would be 513, so getLanEncrypt returns null.
		assertEquals(512, new SecurityUtils().getLanEncrypt("1", (short) 0x20, (short) 1, new byte[512 - 19]).length);
	}
}
