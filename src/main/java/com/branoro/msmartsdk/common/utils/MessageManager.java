/*
 * Converts between DataMessageAppliances and LAN frames and picks the body class for each message
 * type. A frame is two magic bytes, the total length, type, message id, device type, device id,
 * protocol, subtype, body and a checksum byte; all shorts are little-endian. Writing and reading
 * must keep this field order, because the read side moves through fixed offsets.
 */
package com.branoro.msmartsdk.common.utils;

import com.branoro.msmartsdk.common.datas.DataBodyAppliances;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetIdentificationRequest;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationRequest;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationResponse;
import com.branoro.msmartsdk.common.datas.DataBodyDevSendIdentification;
import com.branoro.msmartsdk.common.datas.DataBodyNetAppliances;
import com.branoro.msmartsdk.common.datas.DataBodyNetAssignDevIDRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetConfigWifiRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetConfigWifiResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetConfigureDeviceRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetConfigureDeviceResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetLanBroadcastRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetLanBroadcastResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetLanWifiFirmwareUpgradeRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetLanWifiFirmwareUpgradeResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetSwitchWifiModeRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetSwitchWifiModeResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetWifiFirmwareVersionRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetWifiFirmwareVersionResponse;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.datas.IDataHeaderAppliances;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The LAN frame codec (layout in IDataHeaderAppliances) and the table of body classes by message
 * type.
 */
public class MessageManager implements IDataHeaderAppliances {

	/** Null when the frame would not fit MAX_MESSAGE_LENGTH. isLanMsg changes nothing while SST is off. */
	public byte[] toBytes(DataMessageAppliances message, boolean isLanMsg) {
		// A missing body gives a frame of header plus checksum only.
		byte[] body = message.mDataBody == null ? new byte[0] : message.mDataBody.toBytes();
		// Total length is header, body and one checksum byte, so a 10-byte body gives
		// HEADER_LENGTH + 11.
		int length = HEADER_LENGTH + body.length + 1;
		if (length > MAX_MESSAGE_LENGTH) {
			LogUtils.e("MessageManager", "message too long: " + length);
			return null;
		}
		// Little-endian matches GetMessageLength, which reads the low byte first.
		ByteBuffer out = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
		// fromBytes reads DEVICE_ID_LENGTH bytes for the id, so deviceIdBytes must give exactly
		// that many or every later field shifts.
		out.put(MESSAGE_MAGIC).put(MESSAGE_MAGIC).putShort((short) length).putShort(message.mMessageType)
				.putShort((short) message.mMessageId).put(message.mDeviceType)
				.put(DataBodyAppliances.deviceIdBytes(message.mDeviceID)).put(message.mDeviceProtocol)
				.putShort(message.mDeviceSubType).put(body);
		byte[] bytes = out.array();
		// The last byte is still zero from allocate; it is set only after all other bytes are in
		// place, because the checksum covers them.
		bytes[length - 1] = check(bytes, length - 1);
		return bytes;
	}

	/** Null for anything that is not one whole valid frame at index 0. */
	public DataMessageAppliances fromBytes(byte[] data) {
		// Accepts only a frame that starts at index 0; data with leading noise is rejected, not
		// searched.
		if (data == null || GetMessageHeader(data) != 0) return null;
		int length = GetMessageLength(data);
		// Rejects truncated buffers and bad checksums. Bytes after the declared length are
		// ignored, so a buffer with two frames yields only the first.
		if (length > data.length || check(data, length - 1) != data[length - 1]) return null;
		ByteBuffer in = ByteBuffer.wrap(data, 0, length).order(ByteOrder.LITTLE_ENDIAN);
		DataMessageAppliances message = new DataMessageAppliances();
		// Skips the magic and length, which were already checked.
		in.position(OFFSET_TYPE);
		message.mMessageType = in.getShort();
		message.mMessageId = in.getShort();
		message.mDeviceType = in.get();
		byte[] id = new byte[DEVICE_ID_LENGTH];
		in.get(id);
		message.mDeviceID = Util.bytesToHexString(id);
		message.mDeviceProtocol = in.get();
		message.mDeviceSubType = in.getShort();
		// Whatever lies between the header and the checksum byte is the body, which can be empty.
		byte[] body = new byte[length - HEADER_LENGTH - 1];
		in.get(body);
		// Passes the raw body too, because the class for 0x0020 and 0x8020 depends on its content.
		DataBodyAppliances dataBody = createBody(message.mMessageType, body);
		try {
			// A body too short or malformed for its type makes the whole frame null, even though
			// the checksum was valid.
			dataBody.parse(body);
		} catch (RuntimeException e) {
			LogUtils.e("MessageManager", "body does not fit type 0x" + Integer.toHexString(message.mMessageType & 0xFFFF));
			return null;
		}
		message.mDataBody = dataBody;
		return message;
	}

	/** The body class of each message type; anything else is kept as given. */
	private static DataBodyAppliances createBody(short type, byte[] body) {
		// Masking turns response types such as 0x8092, negative as a short, into positive ints for
		// the case labels. Each response type is its request type with 0x8000 set.
		switch (type & 0xFFFF) {
			case 0x0092: return new DataBodyNetLanBroadcastRequest();
			case 0x8092: return new DataBodyNetLanBroadcastResponse();
			case 0x0043: return new DataBodyNetAssignDevIDRequest();
			case 0x0068: return new DataBodyNetConfigWifiRequest();
			case 0x8068: return new DataBodyNetConfigWifiResponse();
			case 0x0081: return new DataBodyNetSwitchWifiModeRequest();
			case 0x8081: return new DataBodyNetSwitchWifiModeResponse();
			case 0x0070: return new DataBodyNetConfigureDeviceRequest();
			case 0x8070: return new DataBodyNetConfigureDeviceResponse();
			case 0x0087: return new DataBodyNetWifiFirmwareVersionRequest();
			case 0x8087: return new DataBodyNetWifiFirmwareVersionResponse();
			case 0x0088: return new DataBodyNetLanWifiFirmwareUpgradeRequest();
			case 0x8088: return new DataBodyNetLanWifiFirmwareUpgradeResponse();
			case 0x008B: return new DataBodyDevSendIdentification();
			case 0x008C: return new DataBodyDevGetIdentificationRequest();
			case 0x0020:
				// Only a single-byte body equal to INFORMATION counts as a get-information
				// request; any other 0x0020 body falls through to the generic body.
				if (body.length == 1 && body[0] == DataBodyDevGetInformationRequest.INFORMATION)
					return new DataBodyDevGetInformationRequest();
				break;
			case 0x8020:
				// A response also needs the exact LENGTH and the INFORMATION marker in its first
				// byte; any other 0x8020 body falls through to the generic body.
				if (body.length == DataBodyDevGetInformationResponse.LENGTH && body[0] == DataBodyDevGetInformationRequest.INFORMATION)
					return new DataBodyDevGetInformationResponse();
				break;
		}
		// Unknown types, and 0x0020 or 0x8020 bodies that fail their test, get the generic
		// DataBodyNetAppliances.
		return new DataBodyNetAppliances();
	}

	/** Makes all bytes of a frame sum to 0 mod 256. */
	private static byte check(byte[] data, int count) {
		int sum = 0;
		// Sums the signed byte values; only the low 8 bits matter, so overflow cannot happen at
		// these lengths.
		for (int i = 0; i < count; i++) sum += data[i];
		// Example: bytes summing to 300 give (byte)-300 = 0xD4 (212), and 300 + 212 = 512 ≡ 0 mod
		// 256.
		return (byte) -sum;
	}

	/**
	 * 0 when a frame starts at index 0, the index of the first frame start otherwise, -1 when there is
	 * none. A start is the magic followed by a length that fits a frame.
	 */
	public static int GetMessageHeader(byte[] data) {
		// Only checks positions with at least OFFSET_TYPE bytes left, enough for the magic and
		// both length bytes laid out by toBytes.
		for (int i = 0; data != null && i + OFFSET_TYPE <= data.length; i++) {
			if (data[i] == MESSAGE_MAGIC && data[i + 1] == MESSAGE_MAGIC) {
				int length = (data[i + OFFSET_LENGTH] & 0xFF) | (data[i + OFFSET_LENGTH + 1] & 0xFF) << 8;
				// Magic bytes that are followed by a length of header size or less, or above
				// MAX_MESSAGE_LENGTH, are skipped as stray data and the search goes on.
				if (length > HEADER_LENGTH && length <= MAX_MESSAGE_LENGTH) return i;
			}
		}
		return -1;
	}

	/** The total length of the frame at index 0, or 0 when too few bytes are given. */
	public static short GetMessageLength(byte[] data) {
		// Returns 0 when the length field cannot be read; fromBytes already returned null for such
		// input through GetMessageHeader.
		if (data == null || data.length < OFFSET_TYPE) return 0;
		// Reads the little-endian length; the short cast turns values above 32767 negative.
		return (short) ((data[OFFSET_LENGTH] & 0xFF) | (data[OFFSET_LENGTH + 1] & 0xFF) << 8);
	}
}
