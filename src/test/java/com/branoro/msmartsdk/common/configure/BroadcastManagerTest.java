/*
 * Checks LAN discovery over loopback. A daemon thread acts as a device on a UDP socket: it parses
 * the first datagram with Util.parse and, for message type 0x92, answers with a parceled broadcast
 * response that carries a TCP endpoint, serial and SSID. The test points BroadcastManager at that
 * socket, starts a scan and calls findDeviceImmediately with an SSID filter. It then polls while
 * idling the main looper, because the callback is delivered there, and finally stops the scan,
 * closes the socket and compares the found DataDevice with what the reply carried.
 */
package com.branoro.msmartsdk.common.configure;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.branoro.msmartsdk.common.datas.DataBodyNetLanBroadcastResponse;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BroadcastManagerTest {

	/** Discovery goes to the configured address; the device's reply gives its TCP endpoint. */
	@Test
	public void findDeviceImmediatelyReportsTheDeviceThatAnswers() throws Exception {
		// Port 0 lets the system pick a free port, which getLocalPort reads back when the
		// broadcast address is set.
		final DatagramSocket device = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
		Thread deviceThread = new Thread() {
			@Override
			public void run() {
				try {
					byte[] buffer = new byte[512];
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					device.receive(packet);
					// Only the first packet.getLength() bytes belong to the datagram; the rest of
					// the 512-byte buffer is unused.
					DataMessageAppliances request = Util.parse(Arrays.copyOf(buffer, packet.getLength()));
					// Any other message type gets no reply, and the thread ends.
					if (request.mMessageType != 0x92) return;
					DataBodyNetLanBroadcastResponse body = new DataBodyNetLanBroadcastResponse();
					body.mDeviceIP = "127.0.0.1";
					body.mDevicePort = 6444;
					body.mDeviceSN = "0000AC000000000000000SN12345678";
					body.mSSID = "midea_ac_1234";
					byte[] reply = Util.parcel(new DataMessageAppliances((byte) 0xAC, "78563412acff", (short) 0x8092).setDataBody(body), true);
					// The reply goes to the sender's socket address, so it reaches whichever port
					// the manager sent from.
					device.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
				} catch (Exception e) {
					// the test closed the socket
				}
			}
		};
		// As a daemon, a thread still blocked in receive can't keep the JVM alive.
		deviceThread.setDaemon(true);
		deviceThread.start();

		// The SDK is initialised before BroadcastManager is configured or used.
		MSmartSDK.getInstance().initSDKWithAppID(RuntimeEnvironment.getApplication(), "1", "key", "src");
		BroadcastManager.setBroadcastAddress("127.0.0.1", device.getLocalPort());
		final ArrayList<DataDevice> found = new ArrayList<DataDevice>();
		RequestCallback<Bundle> callback = new RequestCallback<Bundle>() {
			@Override
			public void onComplete(Bundle bundle) {
				found.addAll((ArrayList<DataDevice>) bundle.getSerializable("result_list"));
			}

			@Override
			public void onError(MSmartError error) {
				fail(error.toString());
			}
		};
		BroadcastFilter filter = new BroadcastFilter();
		// Only a device whose reply carries this SSID passes the filter, and the device thread
		// sends exactly that SSID.
		filter.addRules("SSID", "midea_ac_1234");
		// startScan comes before findDeviceImmediately, and stopScan below ends the scan before
		// the socket closes.
		BroadcastManager.getInstance().startScan();
		BroadcastManager.getInstance().findDeviceImmediately(callback, filter);
		// Up to 6000 rounds of 10 ms, about 60 s; the loop ends as soon as the callback has added
		// a device.
		for (int i = 0; i < 6000 && found.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		BroadcastManager.getInstance().stopScan();
		device.close();

		assertEquals(1, found.size());
		assertEquals("127.0.0.1", found.get(0).getIP());
		assertEquals(6444, found.get(0).getPort());
		assertEquals("0000AC000000000000000SN12345678", found.get(0).getSN());
		// The hex id is the one the device put in the header of its reply frame.
		assertEquals("78563412acff", found.get(0).getHexDeviceId());
		assertEquals((byte) 0xAC, found.get(0).getType());
	}
}
