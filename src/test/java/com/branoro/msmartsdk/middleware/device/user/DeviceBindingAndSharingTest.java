/*
 * Exercises binding and sharing through the device manager against StandIns, switching the login
 * between an owner and a guest. Every call reports to the same listener r. r.await returns that
 * call's result: "ok" for a plain success, a map or list for data, or an Integer error code. Calls
 * act for whoever logged in last, so the order of the login calls decides who shares, answers or
 * cancels.
 */
package com.branoro.msmartsdk.middleware.device.user;

import static org.junit.Assert.*;

import com.branoro.msmartsdk.Sdk;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.device.MSmartDeviceManager;
import com.branoro.stubs.ApplianceStandIn;
import com.branoro.stubs.ApplianceWifi;
import com.branoro.stubs.CloudServer;
import com.branoro.stubs.StandIns;
import com.example.mideaoem.data.FactoryDataBody;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceBindingAndSharingTest {
	private static final String OWNER = "owner@example.com", GUEST = "guest@example.com";
	private StandIns standIns;
	private final Sdk r = new Sdk();
	private MSmartDeviceManager devices;

	@Before
	public void setUp() throws Exception {
		standIns = StandIns.start();
		standIns.cloud.addAccount(OWNER, "secret1", "Owner");
		standIns.cloud.addAccount(GUEST, "secret1", "Guest");
		devices = MSmartSDK.getInstance().getDeviceManager();
	}

	@After
	public void tearDown() {
		Sdk.stop(standIns);
	}

	/**
	 * Logs in, then returns the user id that the user manager now holds.
	 */
	private String login(String account) throws Exception {
		Sdk.login(account, "secret1");
		return MSmartSDK.getInstance().getUserManager().getUserId();
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> list(Object result) {
		return (List<Map<String, Object>>) result;
	}

	/** Bound by SN and by a 2G QR code, both are in the server's list; another user sees who owns one. */
	@Test
	public void bindBySnAndQrCodeThenListAndBindInfo() throws Exception {
		login(OWNER);
		devices.bindUserDeviceBySn(StandIns.AC_SN, "Living room", "0xAC", r);
		assertEquals("ok", r.await());
		standIns.cloud.setAppliance(StandIns.DEHUMIDIFIER_SN, FactoryDataBody.TYPE_DEHUMI, null); // known, offline
		String qr = "http://qr.example/d?cd=" + StandIns.DEHUMIDIFIER_SN + "&t=";
		// The padding is cut so the whole code is exactly 106 characters long, whatever the length
		// of the prefix and the SN.
		devices.add2GDeviceByQRCode(qr + "0123456789012345678901234567890123456789012345678901".substring(0, 106 - qr.length()), r);
		assertEquals(StandIns.DEHUMIDIFIER_SN, ((Map<?, ?>) r.await()).get("SN"));
		devices.getAllDeviceList(r);
		List<Map<String, Object>> all = list(r.await());
		assertEquals(2, all.size());
		// The device bound by SN is first in the list.
		assertEquals("Living room", all.get(0).get("deviceName"));

		login(GUEST);
		devices.getDeviceBindInfo((String) all.get(0).get("deviceID"), r);
		// The guest is not the owner, yet can still read who bound the device.
		assertEquals(OWNER, ((Map<?, ?>) r.await()).get("bindUserAccount"));
	}

	/** The owner shares, the guest accepts, the owner cancels; the guest asks on the LAN, the owner agrees. */
	@Test
	public void shareAnswerCancelAndRequest() throws Exception {
		// Both ids are read before the share calls, which take user ids. The owner logs in last,
		// so the owner binds the device.
		String guestId = login(GUEST);
		String ownerId = login(OWNER);
		devices.bindUserDeviceBySn(StandIns.AC_SN, "Living room", "0xAC", r);
		assertEquals("ok", r.await());
		devices.getAllDeviceList(r);
		String id = (String) list(r.await()).get(0).get("deviceID");
		devices.shareDevice(guestId, id, r);
		assertEquals("ok", r.await());

		login(GUEST);
		devices.responseOwnerShareDevice(id, OWNER, true, r);
		assertEquals("ok", r.await());

		login(OWNER);
		devices.getShareUserListByDeviceIds(Arrays.asList(id), r);
		// The id is compared as a string because the map may hold it as a number.
		assertEquals(guestId, String.valueOf(list(r.await()).get(0).get("userId")));
		devices.cancelShareDevice(guestId, id, r);
		assertEquals("ok", r.await());
		devices.getShareUserListByDeviceIds(Arrays.asList(id), r);
		// After the cancel, the guest no longer appears.
		assertTrue(list(r.await()).isEmpty());

		ApplianceStandIn ac = standIns.addAppliance(FactoryDataBody.TYPE_AC, StandIns.AC_SN);
		// The appliance gets the device id in hex and the router SSID, and the phone joins the
		// router, so the guest's request can travel over the LAN.
		ac.setConfigured(Util.decToHexString(id), ApplianceWifi.ROUTER_SSID);
		ApplianceWifi.connectToRouter(RuntimeEnvironment.getApplication(), ac);
		login(GUEST);
		devices.requestShareDevice(ownerId, id, r);
		assertEquals("ok", r.await());
		login(OWNER);
		devices.responseShareDevice(id, guestId, true, r);
		assertEquals("ok", r.await());
		devices.getShareUserListByDeviceIds(Arrays.asList(id), r);
		assertEquals(1, list(r.await()).size());
	}

	/** Sharing a device the user does not have, and with nobody logged in. */
	@Test
	public void errors() throws Exception {
		devices.getAllDeviceList(r);
		// Before any login, the call fails with 1001.
		assertEquals((Object) 1001, r.await());
		login(OWNER);
		devices.shareDevice("100002", "12345678901234", r);
		// 4067 is the answer for a device this user does not have.
		assertEquals((Object) 4067, r.await());
		devices.responseShareDevice("12345678901234", "100002", true, r);
		// Answering a share request that was never made gives the cloud's NOT_FOUND.
		assertEquals((Object) CloudServer.NOT_FOUND, r.await());
	}
}
