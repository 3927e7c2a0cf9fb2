/*
 * Checks how DeviceChannel matches a reply to its request over a LAN socket. A daemon thread acts
 * as the device: it accepts one connection and answers each 0x0020 frame with a 0x8020 frame that
 * carries the request's message id plus idShift. send() builds a 0x0020 frame, runs the task from
 * getLanRequest on the test thread, and returns the success or failure bundle, which must name the
 * same message id. The tests cover a normal reply, a reply delivered inside the channel's own
 * send, and a reply under another id.
 */
package com.branoro.msmartsdk.common.net.socket;

import static org.junit.Assert.*;

import android.os.Bundle;

import com.branoro.msmartsdk.common.configure.InternalHandleInterface;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.utils.MessageManager;
import com.branoro.msmartsdk.common.utils.SecurityUtils;
import com.branoro.msmartsdk.common.utils.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class DeviceChannelTest {
	private static final byte[] QUERY = {(byte) 0xAA, 0x0B, (byte) 0xAC, 0, 0, 0, 0, 0, 3, 3, 0x41, 0};

	private ServerSocket server;
	/** Added to the message id of each 0x8020 the device answers. */
	private volatile int idShift;
	private DeviceChannel channel;

	/** Answers every 0x0020 frame with a 0x8020 frame; one frame per read is enough here. */
	@Before
	public void startDevice() throws Exception {
		server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		Thread device = new Thread() {
			@Override
			public void run() {
				try {
					Socket socket = server.accept();
					InputStream in = socket.getInputStream();
					byte[] buffer = new byte[512];
					int length;
					while ((length = in.read(buffer)) > 0) {
						// Each read is taken as exactly one frame; request is null when the bytes
						// don't parse, and then no reply is sent.
						DataMessageAppliances request = new MessageManager().fromBytes(java.util.Arrays.copyOf(buffer, length));
						if (request != null && request.mMessageType == 0x20) {
							socket.getOutputStream().write(new SecurityUtils().getLanEncrypt(Util.hexToDecString(request.mDeviceID),
									(short) 0x8020, (short) (request.mMessageId + idShift), QUERY));
						}
					}
				} catch (Exception e) {
					// the test closed the server
				}
			}
		};
		device.setDaemon(true);
		device.start();

		DataDevice dataDevice = new DataDevice();
		dataDevice.setSN("SN1");
		dataDevice.setDeviceId("123");
		// The id is set in decimal; the device thread turns the frame's hex id back with
		// hexToDecString to address its reply.
		channel = new DeviceChannel(RuntimeEnvironment.getApplication(), dataDevice, null, null);
		channel.updateChannel("127.0.0.1", server.getLocalPort());
		// Waits up to about 60 s for the connection that updateChannel opens, so every test starts
		// with a connected channel.
		for (int i = 0; i < 6000 && !channel.isConnected(); i++) Thread.sleep(10);
		assertTrue(channel.isConnected());
	}

	@After
	public void stopDevice() throws Exception {
		channel.release();
		server.close();
	}

	private Bundle[] send(int timeout) {
		// A fresh id from SecurityUtils.getMessageId; the reply is matched to this send by that id
		// alone.
		short id = SecurityUtils.getMessageId();
		byte[] frame = new SecurityUtils().getLanEncrypt("123", (short) 0x20, id, QUERY);
		final Bundle[] result = new Bundle[2];
		// run() executes on this thread and has finished when it returns, so the result array is
		// already filled.
		channel.getLanRequest(new InternalHandleInterface() {
			public void sendStartMessage() {
			}

			public void sendSuccessMessage(Bundle data) {
				result[0] = data;
			}

			public void sendFailureMessage(Bundle error) {
				result[1] = error;
			}

			public void sendFinishMessage() {
			}

			public void sendCancelMessage() {
			}
		}, timeout, id, frame, "123").run();
		// Whichever bundle came, it must carry the id that was sent.
		assertEquals(id, (result[0] != null ? result[0] : result[1]).getShort(Code.BUNDLE_KEY_MESSAGE_ID));
		return result;
	}

	@Test
	public void lanSendIsAcknowledgedByTheReplyWithItsMessageId() {
		Bundle[] result = send(60000);
		assertNotNull(result[0]);
		assertNull(result[1]);
	}

	/** The device's reply arrives before the send returns: it still completes the send. */
	@Test
	public void replyThatComesBackAtOnceCompletesTheSend() {
		// match and isOk both return true, so the channel uses this ChannelTcp without connecting.
		// Its send feeds the reply straight into channel.onReceive on the caller's thread.
		ReflectionHelpers.setField(channel, "channelTcp", new ChannelTcp() {
			@Override
			public boolean match(String host, int port) {
				return true;
			}

			@Override
			public boolean isOk() {
				return true;
			}

			@Override
			public int send(byte[] data) {
				DataMessageAppliances request = new MessageManager().fromBytes(data);
				if (request.mMessageType == 0x20)
					channel.onReceive(new SecurityUtils().getLanEncrypt(Util.hexToDecString(request.mDeviceID),
							(short) 0x8020, (short) request.mMessageId, QUERY));
				return 0;
			}
		});
		Bundle[] result = send(2000);
		assertNotNull(result[0]);
		assertNull(result[1]);
	}

	@Test
	public void replyUnderAnotherMessageIdEndsIn4032() {
		// The device now answers under id plus one, which matches no pending send, so the 500 ms
		// timeout ends the send with 4032.
		idShift = 1;
		Bundle[] result = send(500);
		assertNull(result[0]);
		assertEquals(4032, ((MSmartError) result[1].getSerializable(Code.BUNDLE_KEY_ERROR)).getErrorCode());
	}
}
