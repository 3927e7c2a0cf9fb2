/*
 * Owns one DatagramSocket at a time. init binds it and starts a daemon reader thread, and uninit
 * closes it, which is what stops that thread. send, init, uninit and isOk share the object lock;
 * the reader uses only its own socket reference.
 */
package com.branoro.msmartsdk.common.net.socket;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * A UDP channel. Without a local port it sends to the host and port given to init (a broadcast
 * address is allowed) and receives the replies on its own port; with one it listens there. Each
 * received datagram goes to the receiver. init keeps an open socket, so it may be called every round.
 */
public class ChannelBroadCast extends Channel {
	private static final int MAX_DATAGRAM = 512;
	private final int localPort;
	private DatagramSocket socket;

	public ChannelBroadCast() {
		this(0);
	}

	public ChannelBroadCast(int localPort) {
		this.localPort = localPort;
	}

	@Override
	public synchronized int init(String host, int port) {
		super.init(host, port);
		// Host and port are updated even when the socket is already open, so later sends go to the
		// new target without rebinding.
		if (isOk()) return 0;
		try {
			final DatagramSocket s = new DatagramSocket(null);
			s.setReuseAddress(true);
			s.setBroadcast(true);
			// A localPort of 0 lets the system pick a free port, and that is where replies to send
			// arrive.
			s.bind(new InetSocketAddress(localPort));
			socket = s;
			Thread thread = new Thread("ChannelBroadCast " + localPort) {
				@Override
				public void run() {
					receive(s);
				}
			};
			thread.setDaemon(true);
			thread.start();
			return 0;
		} catch (IOException e) {
			LogUtils.e("ChannelBroadCast", "init port " + localPort + " failed: " + e.getMessage());
			return -1;
		}
	}

	private void receive(DatagramSocket s) {
		byte[] buffer = new byte[MAX_DATAGRAM];
		while (!s.isClosed()) {
			try {
				// The buffer is reused, so each datagram is copied out before it is handed on;
				// datagrams longer than 512 bytes are cut short.
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				s.receive(packet);
				byte[] data = new byte[packet.getLength()];
				System.arraycopy(buffer, 0, data, 0, data.length);
				// Read once into a local so a concurrent setReceiver cannot null it between the
				// check and the call.
				IReceiver receiver = mReceiver;
				if (receiver != null) receiver.onReceive(data);
			} catch (IOException e) {
				// An exception after uninit has closed the socket is the normal way the loop ends,
				// so it is not logged.
				if (!s.isClosed()) LogUtils.e("ChannelBroadCast", "receive failed: " + e.getMessage());
			} catch (RuntimeException e) {
				LogUtils.e("ChannelBroadCast", "receiver failed: " + e.getMessage());
			}
		}
	}

	@Override
	public synchronized int uninit() {
		if (socket != null) {
			socket.close();
			socket = null;
		}
		return super.uninit();
	}

	@Override
	public synchronized int send(byte[] data) {
		if (!isOk() || data == null) return -1;
		try {
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(mHost), mPort));
			return 0;
		} catch (IOException e) {
			LogUtils.e("ChannelBroadCast", "send to " + mHost + ":" + mPort + " failed: " + e.getMessage());
			return -1;
		}
	}

	@Override
	public synchronized boolean isOk() {
		return socket != null && !socket.isClosed();
	}
}
