/*
 * Checks MSmartServerManager calls against the CloudServer that StandIns starts. Catalogues and
 * firmware data seeded on the cloud before login come back through the manager, uploads answer
 * "ok", and failures return the cloud's codes. Every call reports into the one Sdk holder r, so
 * each result is awaited before the next call reuses it.
 */
package com.branoro.msmartsdk.middleware.server.user;

import static org.junit.Assert.*;

import com.branoro.msmartsdk.Sdk;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.server.MSmartServerManager;
import com.branoro.stubs.CloudServer;
import com.branoro.stubs.StandIns;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MSmartUserServerManagerImplTest {
	private StandIns standIns;
	private CloudServer cloud;
	private MSmartServerManager server;
	/**
	 * Shared by every call in a test; await takes each result before the next call starts.
	 */
	private final Sdk r = new Sdk();

	@Before
	public void setUp() throws Exception {
		standIns = StandIns.start();
		cloud = standIns.cloud;
		cloud.addAccount("owner@example.com", "secret1", "Owner");
		server = MSmartSDK.getInstance().getServerManager();
	}

	@After
	public void tearDown() {
		Sdk.stop(standIns);
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> list() throws Exception {
		// Unchecked cast: the catalogue calls complete with a list of maps.
		return (List<Map<String, Object>>) r.await();
	}

	/** Catalogues (regions, manuals, device types) and the firmware check answer from what the server offers. */
	@Test
	public void cataloguesAndWifiModuleUpdate() throws Exception {
		cloud.addRegion("1", "0", 1, "010", "North");
		// A child of region 1 at level 2; getRegions("1", 2) returns it as the first entry.
		cloud.addRegion("11", "1", 2, "0101", "North City");
		cloud.addEBook("0xAC", "AC manual", "http://127.0.0.1/ac.pdf");
		// Offered as version 2.0 with this description; only the description is compared below.
		cloud.offerWifiFirmware("2.0", "faster module", new byte[16]);
		Sdk.login("owner@example.com", "secret1");

		server.getRegions("1", 2, r);
		assertEquals("North City", list().get(0).get("sregName"));
		server.checkElectronicBookByDeviceType("0xAC", r);
		assertEquals("AC manual", list().get(0).get("des"));
		server.getDeviceTypePullRefreshBoxList(r);
		// Three device types come back, although none was added here.
		assertEquals(3, list().size());
		server.checkWifiUpdate("1.0", r);
		assertEquals("faster module", ((Map<?, ?>) r.await()).get("wifiUpdateInfo"));
		// Passing the offered version 2.0 as the current one yields an empty wifiUpdateInfo.
		server.checkWifiUpdate("2.0", r);
		assertEquals("", ((Map<?, ?>) r.await()).get("wifiUpdateInfo"));
	}

	/** Push token, a device's product code and position go up to the server. */
	@Test
	public void uploadsPushTokenProductCodeAndPosition() throws Exception {
		Sdk.login("owner@example.com", "secret1");
		MSmartSDK.getInstance().getDeviceManager().bindUserDeviceBySn(StandIns.AC_SN, "Room", "0xAC", r);
		assertEquals("ok", r.await());
		MSmartSDK.getInstance().getDeviceManager().getAllDeviceList(r);
		// The only bound device, so the first entry's id belongs to the AC.
		String id = (String) list().get(0).get("deviceID");

		server.updatePushToken("push-2", r);
		assertEquals("ok", r.await());
		server.uploadProductCode(StandIns.AC_SN, "P-100", r);
		assertEquals("ok", r.await());
		// The position is given by one key only, and the call still succeeds.
		server.uploadGPSInfoWithDeviceId(id, Collections.singletonMap("longitude", "116.4"), r);
		assertEquals("ok", r.await());
	}

	/** Before login the manager answers 1001; unknown appliances come back as the server's error. */
	@Test
	public void errors() throws Exception {
		server.getDeviceTypePullRefreshBoxList(r);
		// Before login the call completes with 1001.
		assertEquals((Object) 1001, r.await());
		Sdk.login("owner@example.com", "secret1");
		server.uploadProductCode("NO-SUCH-SN", "P-100", r);
		assertEquals((Object) CloudServer.NO_APPLIANCE, r.await());
		// An id the cloud never assigned also gives NO_APPLIANCE.
		server.uploadGPSInfoWithDeviceId("12345678901234", Collections.singletonMap("latitude", "39.9"), r);
		assertEquals((Object) CloudServer.NO_APPLIANCE, r.await());
	}
}
