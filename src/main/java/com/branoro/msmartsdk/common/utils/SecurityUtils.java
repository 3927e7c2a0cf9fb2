/*
 * Packs appliance data into frames and unpacks them. Message ids come from one process-wide
 * counter.
 */
package com.branoro.msmartsdk.common.utils;

import com.branoro.msmartsdk.common.datas.DataBodyNetAppliances;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;

/**
 * LAN and WAN packing of appliance data. With BuildConfig.SST_ENABLE false there is no key: a LAN
 * message is the plain frame of MessageManager, a WAN order is that frame as a hex string.
 */
public class SecurityUtils {
	private static short sMessageId = 0;

	/** The next message id, 1 to 32767. */
	public static synchronized short getMessageId() {
		// Counts 1, 2, …, 32767, then back to 1 (32767 % 32767 + 1), so it is never 0 or negative.
		sMessageId = (short) (sMessageId % Short.MAX_VALUE + 1);
		return sMessageId;
	}

	public byte[] getLanEncrypt(String decDeviceId, short messageType, short messageId, byte[] body) {
		// Device type is always 0, and the decimal device id is converted to hex text before
		// framing.
		DataMessageAppliances message = new DataMessageAppliances((byte) 0, Util.decToHexString(decDeviceId), messageType);
		message.mMessageId = messageId;
		message.setDataBody(new DataBodyNetAppliances(body));
		// Returns null when the body makes the frame longer than MAX_MESSAGE_LENGTH.
		return new MessageManager().toBytes(message, true);
	}

	public DataMessageAppliances getLanDecrypt(byte[] data) {
		return new MessageManager().fromBytes(data);
	}

	public String getWanEncrypt(String decDeviceId, short messageId, byte[] body) {
		// WAN orders always use message type 0x0020.
		return Util.bytesToHexString(getLanEncrypt(decDeviceId, (short) 0x0020, messageId, body));
	}

	public DataMessageAppliances getWanDecrypt(String reply) {
		// A null reply gives null; otherwise the reply is decoded from hex and parsed like a LAN
		// frame.
		return reply == null ? null : new MessageManager().fromBytes(Util.hexStringToBytes(reply));
	}
}
