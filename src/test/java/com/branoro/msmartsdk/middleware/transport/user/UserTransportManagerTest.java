package com.branoro.msmartsdk.middleware.transport.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.event.MakeLanDeviceOnlineEvent;
import com.branoro.msmartsdk.common.utils.MessageManager;
import com.branoro.msmartsdk.common.utils.SecurityUtils;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UserTransportManagerTest {
	private static final byte[] QUERY = {(byte) 0xAA, 0x0B, (byte) 0xAC, 0, 0, 0, 0, 0, 3, 3, 0x41, 0};

	/** The id a LAN send returns is the one its frame carries, so the device's ack can match it. */
	@Test
	public void lanSendFramesTheMessageIdItReturns() throws Exception {
		final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		final LinkedBlockingQueue<Integer> heard = new LinkedBlockingQueue<Integer>();
		Thread deviceThread = new Thread() {
			@Override
			public void run() {
				try {
					Socket socket = server.accept();
					InputStream in = socket.getInputStream();
					byte[] buffer = new byte[512];
					int length;
					while ((length = in.read(buffer)) > 0) {
						DataMessageAppliances frame = new MessageManager().fromBytes(Arrays.copyOf(buffer, length));
						if (frame != null) heard.add((frame.mMessageType << 16) | (frame.mMessageId & 0xFFFF));
					}
				} catch (Exception e) {
					// the test closed the server
				}
			}
		};
		deviceThread.setDaemon(true);
		deviceThread.start();

		MSmartSDK.getInstance().initSDKWithAppID(RuntimeEnvironment.getApplication(), "1", "key", "src");
		WifiConnectivityManager.create(RuntimeEnvironment.getApplication());
		UserTransportManager manager = new UserTransportManager();
		manager.initialize();
		DataDevice device = new DataDevice();
		device.setSN("SN1");
		device.setDeviceId("1234567890");
		device.setType((byte) 0xAC);
		device.setIP("127.0.0.1");
		device.setPort(server.getLocalPort());
		manager.onEventMainThread(new MakeLanDeviceOnlineEvent(device));
		assertEquals(0x7B << 16, heard.poll(60, TimeUnit.SECONDS) & 0xFFFF0000);
		shadowOf(Looper.getMainLooper()).idle();

		short id;
		// refused (offline) until the channel's connect callback, on its own thread, has run
		for (int i = 0; (id = (short) manager.sendDataMessage("1234567890", (short) 0, QUERY, false)) <= 0; i++) {
			assertTrue(i < 3000);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals((0x20 << 16) | id, (int) heard.poll(60, TimeUnit.SECONDS));

		manager.release();
		server.close();
	}
}
