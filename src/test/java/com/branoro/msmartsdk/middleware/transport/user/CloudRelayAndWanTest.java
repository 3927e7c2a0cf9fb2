/*
 * Exercises the transport manager's paths that go through the CloudServer. These are a status
 * query to an appliance only the cloud reaches, the app-to-base relay to a server service, and the
 * failures of each. setUp binds one air conditioner by SN and takes its device id from the list.
 * It also registers a data listener that puts successes and failures into one queue, which send
 * drains one reply at a time.
 */
package com.branoro.msmartsdk.middleware.transport.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branoro.msmartsdk.Sdk;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;
import com.branoro.msmartsdk.openapi.transport.MSmartTransportManager;
import com.branoro.stubs.ApplianceStandIn;
import com.branoro.stubs.CloudServer;
import com.branoro.stubs.StandIns;
import com.example.mideaoem.data.DeviceStatus;
import com.example.mideaoem.data.FactoryDataBody;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudRelayAndWanTest {
	private StandIns standIns;
	private MSmartTransportManager transport;
	private ApplianceStandIn ac;
	private String id;
	/**
	 * Result holder for the device, user and relay calls; await returns the value or the error
	 * code.
	 */
	private final Sdk r = new Sdk();
	/**
	 * Both onSuccess and onFailure append here, so a reply and a failure differ only in the keys
	 * of the map.
	 */
	private final List<Map<String, Object>> replies = new ArrayList<Map<String, Object>>();

	@Before
	@SuppressWarnings("unchecked")
	public void setUp() throws Exception {
		standIns = StandIns.start();
		// an air conditioner the cloud reaches; not on the phone's LAN
		ac = new ApplianceStandIn(FactoryDataBody.TYPE_AC, StandIns.AC_SN);
		standIns.cloud.setAppliance(StandIns.AC_SN, FactoryDataBody.TYPE_AC, ac::answer);
		standIns.cloud.addAccount("owner@example.com", "secret1", "Owner");
		Sdk.login("owner@example.com", "secret1");
		MSmartSDK.getInstance().getDeviceManager().bindUserDeviceBySn(StandIns.AC_SN, "Room", "0xAC", r);
		assertEquals("ok", r.await());
		MSmartSDK.getInstance().getDeviceManager().getAllDeviceList(r);
		// The account has only this device, so the first list entry is it.
		id = (String) ((List<Map<String, Object>>) r.await()).get(0).get("deviceID");
		transport = MSmartSDK.getInstance().getTransportManager();
		transport.registerDataResponseListener(new MSmartTransportDataListener() {
			@Override
			public void onSuccess(Map<String, Object> result) {
				replies.add(result);
			}

			@Override
			public void onFailure(Map<String, Object> result) {
				replies.add(result);
			}
		});
	}

	@After
	public void tearDown() {
		Sdk.stop(standIns);
	}

	private Map<String, Object> send(String deviceId) throws Exception {
		// The reply is awaited through the listener, not through the value the send returns.
		transport.sendDataMessage(deviceId, (short) 7, FactoryDataBody.queryRequest(FactoryDataBody.TYPE_AC).toBytes(), false);
		// Up to 3000 rounds of 20 ms. If nothing arrives, send returns null and the caller's get
		// throws a NullPointerException.
		for (int i = 0; i < 3000 && replies.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Taking the oldest entry keeps replies in order if more than one arrived.
		return replies.isEmpty() ? null : replies.remove(0);
	}

	/** With no LAN link the status query goes through the server and the appliance's reply comes back. */
	@Test
	public void wanControlThroughTheServer() throws Exception {
		byte[] reply = (byte[]) send(id).get(Code.BUNDLE_KEY_DATA);
		// cmdResponse(0) decodes the raw reply into a DeviceStatus, whose setTemperature must
		// match the appliance's own status.
		DeviceStatus status = (DeviceStatus) FactoryDataBody.cmdResponse(0).toObject(reply);
		assertEquals(((DeviceStatus) ac.getStatus()).setTemperature, status.setTemperature);
	}

	/** The relay carries a service request to the server and hands back its answer. */
	@Test
	public void cloudRelayToAServerService() throws Exception {
		// The second argument carries the service path and the third the request body, both as
		// JSON text.
		transport.sendDataMessageAppToBase("0x01", "{\"serviceUrl\":\"/electricityLimit/startLimit\"}",
				"{\"applianceId\":\"" + id + "\",\"limitValue\":5,\"time\":7}", r);
		assertTrue(((String) ((Map<?, ?>) r.await()).get("appToBaseReturn")).contains("\"errCode\":0"));
		transport.sendDataMessageAppToBase("0x01", "{\"serviceUrl\":\"/electricityLimit/queryLimit\"}",
				"{\"applianceId\":\"" + id + "\"}", r);
		// The second call reads back the limit of 5 that the first one set.
		assertTrue(((String) ((Map<?, ?>) r.await()).get("appToBaseReturn")).contains("\"limitValue\":5"));
	}

	/** An unknown device, an offline appliance and a relay without a session fail with their codes. */
	@Test
	public void errors() throws Exception {
		// A device id not bound to the account fails with 4063.
		assertEquals(4063, send("12345678901234").get(Code.BUNDLE_KEY_ERROR_CODE));
		// With a null handler the cloud has no appliance for this SN, so the query fails with
		// OFFLINE.
		standIns.cloud.setAppliance(StandIns.AC_SN, FactoryDataBody.TYPE_AC, null);
		assertEquals(CloudServer.OFFLINE, send(id).get(Code.BUNDLE_KEY_ERROR_CODE));
		// Logout is awaited so it has finished; after it the relay fails with SESSION_INVALID.
		MSmartSDK.getInstance().getUserManager().logout(r);
		r.await();
		transport.sendDataMessageAppToBase("0x01", "{\"serviceUrl\":\"/electricityLimit/queryLimit\"}", "{}", r);
		assertEquals((Object) CloudServer.SESSION_INVALID, r.await());
	}
}
