/*
 * Builds outgoing appliance frames and parses incoming ones. The static factories choose the
 * device type, the message type and the body type, and they return a state subclass for set and
 * status bodies. The base class itself handles queries and the 0xC1, 0xB0, 0xB1 and 0xB5 bodies.
 * For a command, create a body, optionally call setDataBodyStatus, then call toBytes. For a reply,
 * create the matching body and call toObject. The protocol version written into new frames is a
 * static setting copied into each body when it is built.
 */
package com.example.mideaoem.data;

import com.branoro.api.command.B0Status;
import com.branoro.api.command.B1Status;
import com.branoro.api.command.C1Status;
import com.example.mideaoem.bean.DeviceBean;
import com.example.mideaoem.data.dehumidificator.DataBodyDeHumiRequest;
import com.example.mideaoem.data.humidification.DataBodyHumiRequest;
import com.example.mideaoem.model.CmdB5;
import com.example.mideaoem.model.DeHumiFunctions;
import com.example.mideaoem.model.HumiFunctions;

/**
 * The appliance frame: [0] 0xAA, [1] frame length - 1, [2] appliance type, [3..7] 0, [8] protocol
 * version, [9] message type, [10] body type, [11..n-2] payload, [n-1] check (the bytes [1..n-1] sum
 * to 0). Each body both builds its frame (toBytes) and reads one (toObject).
 */
public class FactoryDataBody {

	/**
	 * Goes into frame byte [2], and stateBody also uses it to pick the subclass.
	 */
	public static final byte TYPE_AC = (byte) 0xAC;
	public static final byte TYPE_DEHUMI = (byte) 0xA1;
	public static final byte TYPE_HUMI = (byte) 0xFD;

	/**
	 * Goes into frame byte [9].
	 */
	public static final byte MSG_CONTROL = 2;
	public static final byte MSG_QUERY = 3;

	/** Payload byte [11] of a 0x41 query. */
	public static final byte QUERY_STATUS = 0;
	public static final byte QUERY_POWER = 1;
	public static final byte CLEAR_POWER = 2;

	/** Capability records (id, value) of a 0xB5 reply. */
	public static final byte B5_HOTCOLD = 0x01;
	public static final byte B5_UNIT = 0x02;
	public static final byte B5_POWERCAL = 0x03;
	public static final byte B5_LEFTRIGHT = 0x04;
	public static final byte B5_UPDOWN = 0x05;
	public static final byte B5_STRONG = 0x06;
	public static final byte B5_EIGHTHOT = 0x07;
	public static final byte B5_SELFCHECK = 0x08;
	public static final byte B5_DIANFURE = 0x09;
	public static final byte B5_NESTCHECK = 0x0A;
	public static final byte B5_HOT = 0x0B;
	public static final byte B5_MOTOR = 0x10;
	public static final byte B5_AUTODEHUMI = 0x11;
	/** Records per part; a longer set goes out in new-format parts. */
	public static final int B5_PART_RECORDS = 8;

	/**
	 * Copied into each body's protocol field when the body is built, so a later setProtocol leaves
	 * existing bodies unchanged; updateProtocol changes a single body.
	 */
	private static byte protocolVersion = 0;

	public byte deviceType;
	public byte msgType;
	public byte bodyType;
	protected byte protocol = protocolVersion;
	protected byte[] payload = new byte[0];
	/**
	 * Set only by a capability bean; when non-null, toBytes and toBytesSecond send B5 parts
	 * instead of the payload.
	 */
	private byte[] records;

	protected FactoryDataBody(byte deviceType, byte msgType, byte bodyType, byte... payload) {
		this.deviceType = deviceType;
		this.msgType = msgType;
		this.bodyType = bodyType;
		this.payload = payload;
	}

	public static void setProtocol(byte protocol) {
		protocolVersion = protocol;
	}

	public static byte getProtocol() {
		return protocolVersion;
	}

	public void updateProtocol(byte protocol) {
		this.protocol = protocol;
	}

	/**
	 * Kind 1 is the dehumidifier and 2 the humidifier; every other value, including negatives,
	 * falls back to the AC.
	 */
	private static byte typeOf(int kind) {
		return kind == 1 ? TYPE_DEHUMI : kind == 2 ? TYPE_HUMI : TYPE_AC;
	}

	/**
	 * AC is the fallback for any type byte that is neither TYPE_DEHUMI nor TYPE_HUMI.
	 */
	private static FactoryDataBody stateBody(byte type, byte msgType, byte bodyType) {
		if (type == TYPE_DEHUMI) {
			return new DataBodyDeHumiRequest(msgType, bodyType);
		}
		if (type == TYPE_HUMI) {
			return new DataBodyHumiRequest(msgType, bodyType);
		}
		return new DataBodyDevOld(msgType, bodyType);
	}

	/** Set command (0x40) of screen kind 0 AC, 1 dehumidifier, 2 humidifier. */
	public static FactoryDataBody cmdRequest(int kind) {
		return stateBody(typeOf(kind), MSG_CONTROL, (byte) 0x40);
	}

	/** Status reply (0xC0 AC, 0xC8 others) of screen kind 0/1/2. */
	public static FactoryDataBody cmdResponse(int kind) {
		return cmdResponse(typeOf(kind), 2);
	}

	/** Status body of a device type: variant 0 = 0xA0, 1 = 0xA1, 2 = 0xC0 (AC) / 0xC8. */
	public static FactoryDataBody cmdResponse(byte type, int variant) {
		byte body = variant == 0 ? (byte) 0xA0 : variant == 1 ? (byte) 0xA1
				: type == TYPE_AC ? (byte) 0xC0 : (byte) 0xC8;
		return stateBody(type, MSG_QUERY, body);
	}

	/**
	 * 0x40 gives the AC set body; any other value gives a plain AC query body whose toObject
	 * understands only 0xC1, 0xB0, 0xB1 and 0xB5, and returns null for the rest.
	 */
	public static FactoryDataBody createFactoryDataBody(int bodyType) {
		if (bodyType == 0x40) {
			return cmdRequest(0);
		}
		return new FactoryDataBody(TYPE_AC, MSG_QUERY, (byte) bodyType);
	}

	public static FactoryDataBody queryRequest(int kind) {
		return queryRequest(typeOf(kind));
	}

	/**
	 * For the AC with protocol 0, this gives a 13-byte frame AA 0C AC 00 00 00 00 00 00 03 41 00
	 * 04. The check is 4 because 12 + 172 + 3 + 65 = 252, and 256 - 252 = 4.
	 */
	public static FactoryDataBody queryRequest(byte type) {
		return new FactoryDataBody(type, MSG_QUERY, (byte) 0x41, QUERY_STATUS);
	}

	public static FactoryDataBody createQueryRequest() {
		return queryRequest(TYPE_AC);
	}

	public static FactoryDataBody queryKWRequest() {
		return createQueryPowerRequest(true);
	}

	/** true reads the energy counter, false clears it. The reply is 0xC1. */
	public static FactoryDataBody createQueryPowerRequest(boolean read) {
		return new FactoryDataBody(TYPE_AC, MSG_QUERY, (byte) 0x41, read ? QUERY_POWER : CLEAR_POWER);
	}

	/** Parser (and encoder) of the 0xC1 power reply. */
	public static FactoryDataBody cmdC1Request() {
		return new FactoryDataBody(TYPE_AC, MSG_QUERY, (byte) 0xC1);
	}

	/** Sets the no-wind-feel property to type (0/1). */
	public static FactoryDataBody createQueryB0Request(int type) {
		return new FactoryDataBody(TYPE_AC, MSG_CONTROL, (byte) 0xB0, (byte) type);
	}

	public static FactoryDataBody createQueryB1Request() {
		return new FactoryDataBody(TYPE_AC, MSG_QUERY, (byte) 0xB1);
	}

	public static FactoryDataBody createQueryB5Request() {
		return createQueryB5Request(TYPE_AC);
	}

	/** toBytes asks for part 1 of the capabilities, toBytesSecond for part 2. */
	public static FactoryDataBody createQueryB5Request(byte type) {
		// The payload byte 1 asks for part 1; toBytesSecond sends the same request with 2.
		return new FactoryDataBody(type, MSG_QUERY, (byte) 0xB5, (byte) 1);
	}

	public byte[] toBytes() {
		if (records != null) {
			return b5Part(1);
		}
		return frame(payload);
	}

	/**
	 * Without records, this is the part-2 capability query with payload {2}.
	 */
	public byte[] toBytesSecond() {
		if (records != null) {
			return b5Part(2);
		}
		return frame(new byte[] { 2 });
	}

	/** Copies a state into this body; the reply bodies take their bean. */
	public void setDataBodyStatus(DeviceBean bean) {
		// Power is written big-endian, so 1000 (0x3E8) becomes {0, 0, 3, 0xE8}; toObject reverses
		// this.
		if (bean instanceof C1Status) {
			int p = ((C1Status) bean).power;
			payload = new byte[] { (byte) (p >> 24), (byte) (p >> 16), (byte) (p >> 8), (byte) p };
		} else if (bean instanceof B0Status) {
			payload = new byte[] { (byte) (((B0Status) bean).hasNoWindFeel ? 1 : 0) };
		} else if (bean instanceof B1Status) {
			payload = new byte[] { (byte) (((B1Status) bean).hasNoWindFeel ? 1 : 0) };
		} else if (bean instanceof CmdB5) {
			records = ((CmdB5) bean).toRecords();
		} else if (bean instanceof DeHumiFunctions) {
			records = ((DeHumiFunctions) bean).toRecords();
		} else if (bean instanceof HumiFunctions) {
			records = ((HumiFunctions) bean).toRecords();
		}
	}

	/** Reads a reply frame of this body's type into its bean. */
	public DeviceBean toObject(byte[] data) {
		// Dispatches on this body's own body type, not on byte [10] of the frame passed in.
		switch (bodyType) {
		case (byte) 0xC1: {
			byte[] p = payload(data);
			C1Status c1 = new C1Status();
			// Needs at least 4 payload bytes; each byte is masked so that none sign-extends into
			// the higher bytes.
			c1.power = (p[0] & 0xFF) << 24 | (p[1] & 0xFF) << 16 | (p[2] & 0xFF) << 8 | (p[3] & 0xFF);
			return c1;
		}
		case (byte) 0xB0:
			return new B0Status().getB0Status(data);
		case (byte) 0xB1:
			return new B1Status().getB1Status(data);
		case (byte) 0xB5:
			// Chooses the bean by the frame's device type byte [2], so a 0xB5 body made for the AC
			// still parses a dehumidifier or humidifier reply.
			if (data[2] == TYPE_DEHUMI) {
				return new DeHumiFunctions().getDeviceBean(data);
			}
			if (data[2] == TYPE_HUMI) {
				return new HumiFunctions().getDeviceBean(data);
			}
			return new CmdB5().getDeviceBean(data);
		default:
			return null;
		}
	}

	private byte[] b5Part(int part) {
		// With 11 records (CmdB5), parts = (11 + 7) / 8 = 2. Part 1 takes records 0 to 7 and
		// writes header 1, 1, 8. Part 2 takes records 8 to 10 and writes header 2, 0, 3.
		int count = records.length / 2;
		// Eight records or fewer fit in one old-format frame, which is marked with part 0 and no
		// more-follows flag. A part number past the last part repeats the last part.
		int parts = count > B5_PART_RECORDS ? (count + B5_PART_RECORDS - 1) / B5_PART_RECORDS : 0;
		int from = parts == 0 ? 0 : Math.min(part - 1, parts - 1) * B5_PART_RECORDS;
		int n = parts == 0 ? count : Math.min(B5_PART_RECORDS, count - from);
		byte[] p = new byte[3 + n * 2];
		p[0] = (byte) (parts == 0 ? 0 : from / B5_PART_RECORDS + 1);
		p[1] = (byte) (parts != 0 && from + n < count ? 1 : 0);
		p[2] = (byte) n;
		System.arraycopy(records, from * 2, p, 3, n * 2);
		return frame(p);
	}

	protected byte[] frame(byte[] body) {
		// The frame is 11 header bytes, the body and 1 check byte, so byte [1] holds the length
		// minus 1. Bytes [3] to [7] stay 0.
		byte[] f = new byte[12 + body.length];
		f[0] = (byte) 0xAA;
		f[1] = (byte) (f.length - 1);
		f[2] = deviceType;
		f[8] = protocol;
		f[9] = msgType;
		f[10] = bodyType;
		System.arraycopy(body, 0, f, 11, body.length);
		int sum = 0;
		// Sums bytes [1] to [n-2] as signed values. Negating the total makes all bytes from [1] to
		// [n-1] sum to 0 mod 256, which is what isValid checks.
		for (int i = 1; i < f.length - 1; i++) {
			sum += f[i];
		}
		f[f.length - 1] = (byte) -sum;
		return f;
	}

	/** The bytes after the body type, without the check. */
	public static byte[] payload(byte[] frame) {
		// Drops the 11 header bytes and the check byte at the end.
		byte[] p = new byte[Math.max(0, frame.length - 12)];
		System.arraycopy(frame, 11, p, 0, p.length);
		return p;
	}

	/** Start byte, length byte and check of a received frame. */
	public static boolean isValid(byte[] frame) {
		// A frame longer than 256 bytes fails here, because its length byte has wrapped.
		if (frame == null || frame.length < 12 || frame[0] != (byte) 0xAA
				|| (frame[1] & 0xFF) != frame.length - 1) {
			return false;
		}
		int sum = 0;
		// Includes the check byte, so a correct frame sums to a multiple of 256; the & 0xFF also
		// handles negative signed totals.
		for (int i = 1; i < frame.length; i++) {
			sum += frame[i];
		}
		return (sum & 0xFF) == 0;
	}

	/** The id/value pairs of a 0xB5 reply frame. */
	public static byte[] b5Records(byte[] frame) {
		byte[] p = payload(frame);
		// The count byte p[2] is limited to the pairs actually present: a count of 8 with only 5
		// pairs yields 5. A payload shorter than 3 bytes yields no records.
		int n = p.length < 3 ? 0 : Math.min(p[2] & 0xFF, (p.length - 3) / 2);
		byte[] r = new byte[n * 2];
		System.arraycopy(p, 3, r, 0, r.length);
		return r;
	}
}
