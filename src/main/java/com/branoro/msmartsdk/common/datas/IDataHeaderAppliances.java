/*
 * Byte offsets and sizes for reading and writing the fields of a LAN appliance frame.
 */
package com.branoro.msmartsdk.common.datas;

/**
 * Layout of a LAN frame, little-endian throughout:
 * magic 0x5A 0x5A | total length (short) | message type (short) | message id (short) | device type |
 * device id (6 bytes) | protocol | subtype (short) | body | check byte (all bytes sum to 0 mod 256).
 * A reply type is 0x8000 | request type.
 */
public interface IDataHeaderAppliances {
	byte MESSAGE_MAGIC = 0x5A;
	int OFFSET_LENGTH = 2;
	int OFFSET_TYPE = 4;
	int OFFSET_ID = 6;
	int OFFSET_DEVICE_TYPE = 8;
	int OFFSET_DEVICE_ID = 9;
	int DEVICE_ID_LENGTH = 6;
	int OFFSET_PROTOCOL = 15;
	int OFFSET_SUBTYPE = 16;
	/**
	 * Equals OFFSET_SUBTYPE 16 plus the two subtype bytes, so the body starts at offset 18, and a
	 * frame with an empty body plus its check byte is 19 bytes.
	 */
	int HEADER_LENGTH = 18;
	/** Frames larger than this do not fit the receive buffer of ChannelTcp. */
	int MAX_MESSAGE_LENGTH = 512;
}
