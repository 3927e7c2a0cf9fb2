/*
 * The socket is created once with the object, so after close the instance cannot reconnect and a
 * new SstSocket is needed.
 */
package com.branoro.msmartsdk.common.net.secsmarts.sst;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * The socket of the secure session layer, used by ChannelTcp only when BuildConfig.SST_ENABLE is
 * true. Without the layer there is no handshake: it is a plain TCP socket whose handshake counts as
 * done once connected, and receive returns the bytes of one read.
 */
public class SstSocket {
	private static final int MAX_READ = 512;
	private final Socket socket = new Socket();

	public boolean sstConnect(InetSocketAddress address, int timeout) throws IOException {
		socket.connect(address, timeout);
		// connect either succeeds or throws, so this returns true whenever it returns at all; a
		// timeout arrives as SocketTimeoutException.
		return socket.isConnected();
	}

	public void setKeepAlive(boolean on) throws IOException {
		socket.setKeepAlive(on);
	}

	public void setSoTimeout(int timeout) throws IOException {
		socket.setSoTimeout(timeout);
	}

	public boolean isBound() {
		return socket.isBound();
	}

	public boolean isConnected() {
		return socket.isConnected() && !socket.isClosed();
	}

	public boolean isHandShakeOver() {
		return isConnected();
	}

	public void send(byte[] data) throws IOException {
		socket.getOutputStream().write(data);
		socket.getOutputStream().flush();
	}

	/** Null at the end of the stream. */
	public byte[] receive() throws IOException {
		byte[] buffer = new byte[MAX_READ];
		int length = socket.getInputStream().read(buffer);
		// One read returns 1 to 512 bytes regardless of how the sender framed them, so a message
		// can be split or merged across calls. A timeout set through setSoTimeout throws
		// SocketTimeoutException.
		return length < 0 ? null : Arrays.copyOf(buffer, length);
	}

	public void close() throws IOException {
		socket.close();
	}
}
