/*
 * Checks the hotspot choice in the add-device flow. Among the scan results only the device hotspot
 * with the net_ prefix is listed, and going on without a choice is refused with a toast. Choosing
 * that hotspot leads to WifiActivity and stores the choice in Content.
 */
package com.branoro.ai.aircondition.activities;

import static com.branoro.ai.aircondition.activities.DeviceJobs.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.ListView;

import com.branoro.aircondition.R;
import com.branoro.stubs.ApplianceStandIn;
import com.branoro.stubs.ApplianceWifi;
import com.branoro.stubs.StandIns;
import com.example.mideaoem.data.FactoryDataBody;
import com.example.mideatest.network.Content;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectingDeviceActivityTest {

	@Test
	public void onlyNetHotspotsAreOfferedAndTheChosenOneGoesToTheRouterChoice() throws Exception {
		StandIns standIns = DeviceJobs.start();
		try {
			ApplianceStandIn ac = standIns.addAppliance(FactoryDataBody.TYPE_AC, StandIns.AC_SN);
			ApplianceWifi.connectToRouter(RuntimeEnvironment.getApplication(), ac);
			WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
			// Keeps the router's scan result and adds one device hotspot, so an expected count of
			// 1 shows the router being left out.
			List<ScanResult> air = new ArrayList<ScanResult>(wifi.getScanResults());
			air.add(ShadowScanResult.newInstance("net_ac_63BC", "02:00:00:00:00:09", ApplianceWifi.CAPABILITIES, -45, 2437));
			shadowOf(wifi).setScanResults(air);
			signIn();

			final ConnectingDeviceActivity screen = Robolectric.buildActivity(ConnectingDeviceActivity.class).setup().get();
			final ListView hotspots = (ListView) screen.findViewById(R.id.listview_ap);
			// The list adapter is set only after the scan is read, so the test waits for it before
			// counting rows.
			await(10, () -> hotspots.getAdapter() != null);
			assertEquals(1, hotspots.getAdapter().getCount());
			screen.findViewById(R.id.layout_top_right_text).performClick();
			String refused = screen.getString(R.string.unable_to_start_the_search);
			// With nothing selected, Next must not leave the screen; the toast shows the tap was
			// refused.
			await(5, () -> refused.equals(ShadowToast.getTextOfLatestToast())); // no hotspot chosen

			// performItemClick with the row's view selects the row the way a user tap would.
			hotspots.performItemClick(hotspots.getAdapter().getView(0, null, hotspots), 0, 0);
			screen.findViewById(R.id.layout_top_right_text).performClick();
			next(screen, WifiActivity.class);
			// Content.currDeviceScanResult carries the choice to the next screen.
			assertEquals("net_ac_63BC", Content.currDeviceScanResult.SSID);
		} finally {
			DeviceJobs.stop(standIns);
		}
	}
}
