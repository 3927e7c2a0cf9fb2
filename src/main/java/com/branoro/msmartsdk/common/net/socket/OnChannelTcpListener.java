/*
 * Both callbacks identify the device by SN together with the IP and port of its channel.
 */
package com.branoro.msmartsdk.common.net.socket;

/**
 * Told when a device's TCP channel has tried to connect and when it closes.
 */
public interface OnChannelTcpListener {
	void onConnected(String sn, String ip, int port);

	void onDisconnected(String sn, String ip, int port);
}
