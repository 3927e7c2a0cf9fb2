/*
 * Drives TftpServer from a client socket on the loopback address. Each test builds a request
 * packet as if that socket had sent it, then runs the server on its own thread. The test then
 * plays the client: for a read it acknowledges data blocks, and for a write it sends blocks and
 * reads the acknowledgements. The server's root directory is a temporary folder.
 */
package com.branoro.msmartsdk.middleware.device.update;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TftpServerTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Builds a request: a two-byte opcode, the file name, a zero byte, the mode "octet" and a
	 * closing zero. For "fw.bin" that is 2 + 6 + 1 + 5 + 1 = 15 bytes.
	 */
	private static byte[] request(int opcode, String name) {
		byte[] n = name.getBytes();
		byte[] r = new byte[2 + n.length + 1 + 5 + 1];
		r[1] = (byte) opcode;
		System.arraycopy(n, 0, r, 2, n.length);
		System.arraycopy("octet".getBytes(), 0, r, 3 + n.length, 5);
		return r;
	}

	/**
	 * Byte i is i*7 truncated to a byte, so blocks that are lost or out of order change the
	 * content.
	 */
	private static byte[] content(int length) {
		byte[] b = new byte[length];
		for (int i = 0; i < length; i++) {
			b[i] = (byte) (i * 7);
		}
		return b;
	}

	/**
	 * The request packet carries the client socket's address and port, so the server replies to
	 * the test. The thread is returned so the test can join it.
	 */
	private Thread serve(DatagramSocket client, byte[] req, TftpServer.TftpListener l) {
		final TftpServer server = new TftpServer(new DatagramPacket(req, req.length, InetAddress.getLoopbackAddress(), client.getLocalPort()),
				dir.getRoot().getPath(), l);
		Thread t = new Thread(new Runnable() {
			public void run() {
				server.run();
			}
		});
		t.start();
		return t;
	}

	/** The module pulls the firmware: 512-byte blocks in order, a final empty block, progress to 100 and the end. */
	@Test
	public void readRequestSendsTheFileBlockByBlock() throws Exception {
		byte[] firmware = content(1024);
		FileOutputStream out = new FileOutputStream(new File(dir.getRoot(), "fw.bin"));
		out.write(firmware);
		out.close();
		final List<Integer> status = new ArrayList<Integer>();
		DatagramSocket client = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		client.setSoTimeout(5000);
		Thread t = serve(client, request(1, "fw.bin"), new TftpServer.TftpListener() {
			public void onTftpStatus(int s, int param) {
				status.add(s * 1000 + param);
			}
		});
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		// 516 is the largest data packet: a 4-byte header plus 512 data bytes.
		byte[] buf = new byte[516];
		for (int block = 1; ; block++) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			client.receive(p);
			assertEquals(3, buf[1]);
			// The block number is the big-endian 16-bit value in bytes 2 and 3.
			assertEquals(block, ((buf[2] & 0xFF) << 8) | (buf[3] & 0xFF));
			got.write(buf, 4, p.getLength() - 4);
			// Each acknowledgement goes to the address and port the block came from, where the
			// server waits for it.
			client.send(new DatagramPacket(new byte[] {0, 4, buf[2], buf[3]}, 4, p.getAddress(), p.getPort()));
			// 1024 bytes fill blocks 1 and 2 exactly, so the end is marked by block 3, which
			// carries no data and has a length of 4.
			if (p.getLength() < 516) {
				assertEquals(3, block);
				break;
			}
		}
		t.join(5000);
		assertArrayEquals(firmware, got.toByteArray());
		// Each status is stored as s*1000+param: status 1 with 50 after the first of two blocks
		// and 100 after the second, then the finish status with 0.
		assertEquals(Arrays.asList(1050, 1100, TftpServer.STATUS_SEND_FINISH * 1000), status);
	}

	/** A write request: ACK 0, then each block acknowledged and written until the short one. */
	@Test
	public void writeRequestStoresTheBlocks() throws Exception {
		byte[] data = content(600);
		DatagramSocket client = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		client.setSoTimeout(5000);
		Thread t = serve(client, request(2, "up.bin"), null);
		byte[] buf = new byte[516];
		DatagramPacket ack = new DatagramPacket(buf, buf.length);
		client.receive(ack);
		// The server accepts a write request by acknowledging block 0 before any data arrives.
		assertArrayEquals(new byte[] {0, 4, 0, 0}, Arrays.copyOf(buf, 4));
		for (int block = 1; block <= 2; block++) {
			// 600 bytes split into block 1 of 512 bytes and block 2 of 88 bytes; the short second
			// block ends the transfer.
			int from = (block - 1) * 512, len = Math.min(512, data.length - from);
			byte[] pkt = new byte[4 + len];
			pkt[1] = 3;
			// Block numbers stay below 256 here, so only the low byte is set.
			pkt[3] = (byte) block;
			System.arraycopy(data, from, pkt, 4, len);
			client.send(new DatagramPacket(pkt, pkt.length, ack.getAddress(), ack.getPort()));
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			client.receive(p);
			assertArrayEquals(new byte[] {0, 4, 0, (byte) block}, Arrays.copyOf(buf, 4));
		}
		t.join(5000);
		assertArrayEquals(data, Files.readAllBytes(new File(dir.getRoot(), "up.bin").toPath()));
	}
}
