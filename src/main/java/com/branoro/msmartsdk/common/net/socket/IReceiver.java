/*
 * Set on a channel through setReceiver; ChannelBroadCast ignores the returned code.
 */
package com.branoro.msmartsdk.common.net.socket;

/**
 * Takes the bytes a channel received: one whole frame for TCP, one datagram for UDP. Returns 0 when
 * handled, 1 when they could not be parsed.
 */
public interface IReceiver {
	int onReceive(byte[] data);
}
