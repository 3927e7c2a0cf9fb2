/*
 * Checks that ChannelTcp rebuilds whole frames from a TCP byte stream for its IReceiver. A local
 * ServerSocket accepts the channel's connection and writes frames built by
 * SecurityUtils.getLanEncrypt. Two frames joined in one write must come out as two, and a long
 * frame sent in two pieces with a pause between them must come out as one. The blocking queue
 * hands frames from the channel's receive thread to the assertions with a timeout.
 */
package com.branoro.msmartsdk.common.net.socket;

import static org.junit.Assert.*;

import com.branoro.msmartsdk.common.utils.SecurityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChannelTcpTest {

	private static byte[] frame(int bodyLength) {
		byte[] body = new byte[bodyLength];
		Arrays.fill(body, (byte) 0x11);
		// The body is filled with 0x11; bodyLength also goes in as the message id argument, so
		// each frame size gives a different frame.
		return new SecurityUtils().getLanEncrypt("1", (short) 0x40, (short) bodyLength, body);
	}

	@Test
	public void joinedAndSplitFramesReachTheReceiverWhole() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<byte[]>();
		ChannelTcp channel = new ChannelTcp();
		channel.setReceiver(new IReceiver() {
			@Override
			public int onReceive(byte[] data) {
				frames.add(data);
				return 0;
			}
		});
		// init returns 0 when it connects, and accept then takes that connection as the device
		// side.
		assertEquals(0, channel.init("127.0.0.1", server.getLocalPort()));
		Socket device = server.accept();
		OutputStream out = device.getOutputStream();

		byte[] a = frame(12), b = frame(30), c = frame(280);
		byte[] joined = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, joined, a.length, b.length);
		out.write(joined);
		out.flush();
		assertArrayEquals(a, frames.poll(60, TimeUnit.SECONDS));
		assertArrayEquals(b, frames.poll(60, TimeUnit.SECONDS));

		// c is longer than one 256-byte read, and its first part arrives alone.
		out.write(c, 0, 10);
		out.flush();
		// The pause lets the first ten bytes arrive on their own before the rest is written.
		Thread.sleep(300);
		out.write(c, 10, c.length - 10);
		out.flush();
		assertArrayEquals(c, frames.poll(60, TimeUnit.SECONDS));
		// Nothing more may arrive: the pieces of c must not produce an extra frame.
		assertNull(frames.poll(300, TimeUnit.MILLISECONDS));

		channel.uninit();
		device.close();
		server.close();
	}
}
