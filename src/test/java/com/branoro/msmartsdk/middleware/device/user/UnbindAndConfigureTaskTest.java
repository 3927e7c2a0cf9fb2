/*
 * Configures an appliance onto the router through configureDeviceToWifi in four steps. It logs in,
 * tries the configuration while off the appliance's hotspot, joins the hotspot with
 * connectAPBySSID, and then configures again. All results land in one list in arrival order. Index
 * 0 is the sign-in, 1 the refused attempt, 2 the hotspot join and 3 the map of the successful
 * configuration.
 */
package com.branoro.msmartsdk.middleware.device.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.middleware.proxy.MSmartTransportManagerProxy;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.device.MSmartDeviceManager;
import com.branoro.stubs.ApplianceStandIn;
import com.branoro.stubs.ApplianceWifi;
import com.branoro.stubs.StandIns;
import com.example.mideaoem.data.FactoryDataBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** configureDeviceToWifi (no screen calls it): the phone on the device's hotspot hands it the router. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ApplianceWifi.PhoneWifi.class)
public class UnbindAndConfigureTaskTest {
	private final List<Object> results = new ArrayList<Object>();

	private final MSmartMapListener mapListener = new MSmartMapListener() {
		@Override
		public void onComplete(Map<String, Object> map) {
			results.add(map);
		}

		@Override
		public void onError(int code, String msg) {
			results.add(code);
		}
	};

	private void await(int count) throws InterruptedException {
		// Up to 1500 rounds, about 30 s. Each round moves the main looper's clock on by 20 ms, so
		// delayed tasks posted to it also run.
		for (int i = 0; i < 1500 && results.size() < count; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	@Test
	public void deviceOnItsHotspotIsConfiguredOntoTheRouter() throws Exception {
		StandIns standIns = StandIns.start();
		try {
			ApplianceStandIn ac = standIns.addAppliance(FactoryDataBody.TYPE_AC, StandIns.AC_SN);
			ApplianceWifi.connectToRouter(RuntimeEnvironment.getApplication(), ac);
			standIns.cloud.addAccount("owner@example.com", "secret1", "Owner");
			// Any joiner left from earlier is released, so this test starts from its own Wi-Fi
			// state.
			if (WifiConnectivityManager.getInstance() != null)
				WifiConnectivityManager.getInstance().release();
			MSmartSDK.getInstance().getUserManager().loginWithAccount("owner@example.com", "secret1", new MSmartListener() {
				@Override
				public void onComplete() {
					results.add("signed in");
				}

				@Override
				public void onError(int code, String msg) {
					results.add(code);
				}
			});
			// Waits for the sign-in before any device call.
			await(1);
			MSmartDeviceManager devices = MSmartSDK.getInstance().getDeviceManager();
			devices.configureDeviceToWifi(ApplianceWifi.ROUTER_SSID, ApplianceWifi.ROUTER_PASSWORD, ApplianceWifi.CAPABILITIES,
					ac.getSSID(), mapListener, null);
			await(2);
			assertEquals(4088, results.get(1)); // not on the device's hotspot

			devices.connectAPBySSID(ac.getSSID(), "12345678", mapListener);
			await(3);
			devices.configureDeviceToWifi(ApplianceWifi.ROUTER_SSID, ApplianceWifi.ROUTER_PASSWORD, ApplianceWifi.CAPABILITIES,
					ac.getSSID(), mapListener, null);
			await(4);
			assertEquals(ac.getSN(), ((Map<?, ?>) results.get(3)).get("SN"));
			// The appliance has switched to station mode and keeps the router password it was
			// sent.
			assertTrue(ac.isStationMode());
			assertEquals(ApplianceWifi.ROUTER_PASSWORD, ac.getRouterPassword());
		} finally {
			((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager()).release();
			// These run in finally, with the transport release, so everything stops even after a
			// failed assertion.
			BroadcastManager.getInstance().stopScan();
			standIns.stop();
		}
	}
}
