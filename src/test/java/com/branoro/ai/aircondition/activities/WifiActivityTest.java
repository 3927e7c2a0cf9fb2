/*
 * Tests adding an appliance from Home. The add button opens the QR scanner, and the typed QR text
 * opens WifiActivity with a router list. Choosing the router and giving its password configures
 * the appliance. Before each test the AC is put on the phone's router through ApplianceWifi,
 * location permission is granted and the account is signed in, while PhoneWifi shadows the phone's
 * Wi-Fi. One test lowers SDK_INT, so the real value is kept in a field and restored after every
 * test. The cases cover success, a device bound to another account, no router chosen, and a QR
 * text other than the appliance's, which ends in the configuration timeout.
 */
package com.branoro.ai.aircondition.activities;

import static com.branoro.ai.aircondition.activities.DeviceJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Build;
import android.widget.EditText;
import android.widget.ListView;

import com.branoro.aircondition.R;
import com.branoro.stubs.ApplianceStandIn;
import com.branoro.stubs.ApplianceWifi;
import com.branoro.stubs.StandIns;
import com.example.mideaoem.data.FactoryDataBody;
import com.zbar.lib.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Adding a device: Home's add button, the QR scan, the router choice and the configuration against both stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ApplianceWifi.PhoneWifi.class)
public class WifiActivityTest {
	/**
	 * Read when the test object is built, before any test changes it, so that stop can put it
	 * back.
	 */
	private final int sdk = Build.VERSION.SDK_INT;
	private StandIns standIns;
	private ApplianceStandIn ac;
	private HomeActivity home;

	@Before
	public void signIn() throws Exception {
		standIns = DeviceJobs.start();
		ac = standIns.addAppliance(FactoryDataBody.TYPE_AC, StandIns.AC_SN);
		ApplianceWifi.connectToRouter(RuntimeEnvironment.getApplication(), ac);
		// Granted to the application before sign-in, ahead of any screen that asks for it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		home = DeviceJobs.signIn();
	}

	@After
	public void stop() {
		DeviceJobs.stop(standIns);
		// Build.VERSION.SDK_INT is static and seen by later tests, so it is restored even when the
		// test did not change it.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
	}

	/** Home's add button, the scanner's screen. */
	private CaptureActivity scanner() throws Exception {
		home.findViewById(R.id.layout_adddevice).performClick();
		return next(home, CaptureActivity.class);
	}

	/** The QR text typed on the scanner's screen and handed on. */
	private static void decode(CaptureActivity scanner, String qrText) {
		((EditText) scanner.findViewById(R.id.edit_send)).setText(qrText);
		scanner.findViewById(R.id.button_send).performClick();
	}

	/** The scanner given this QR text, and the router list of the screen it opens. */
	private WifiActivity scan(String qrText) throws Exception {
		CaptureActivity scanner = scanner();
		decode(scanner, qrText);
		final WifiActivity wifi = next(scanner, WifiActivity.class);
		final ListView routers = (ListView) wifi.findViewById(R.id.wifi_listview);
		// The adapter is still null while the router list is loading, so this waits, with a limit
		// of 10, until it is set.
		await(10, () -> routers.getAdapter() != null);
		return wifi;
	}

	/** The router row tapped, its password typed, OK. */
	private void configure(WifiActivity wifi) {
		ListView routers = (ListView) wifi.findViewById(R.id.wifi_listview);
		// Exactly one router must be listed, so row 0 is the router that ROUTER_PASSWORD belongs
		// to.
		assertEquals(1, routers.getAdapter().getCount());
		// Passing the row's own view to performItemClick triggers the list's click listener the
		// way a real tap would.
		routers.performItemClick(routers.getAdapter().getView(0, null, routers), 0, 0);
		((EditText) wifi.findViewById(R.id.password_edit)).setText(ApplianceWifi.ROUTER_PASSWORD);
		wifi.findViewById(R.id.layout_top_right_text).performClick();
	}

	private void assertListedOnHome(WifiActivity wifi) throws Exception {
		// Success returns to Home with the added-successfully toast and leaves the appliance in
		// station mode on ROUTER_SSID.
		HomeActivity after = next(wifi, HomeActivity.class);
		assertEquals(wifi.getString(R.string.AddedsuccessfullyYoucanstartcontrol), ShadowToast.getTextOfLatestToast());
		assertTrue(ac.isStationMode());
		assertEquals(ApplianceWifi.ROUTER_SSID, ac.getRouterSsid());
		final ListView list = (ListView) after.findViewById(R.id.device_listview);
		// Waits, with a limit of 15, for the list to reach two rows before looking for the Online
		// text.
		await(15, () -> list.getCount() == 2);
		assertTrue(StandIns.screen(after).contains(after.getString(R.string.Online)));
	}

	@Test
	public void scannedDeviceIsConfiguredOntoTheRouterAndListedOnHome() throws Exception {
		CaptureActivity scanner = scanner();
		// Text that names no device gives the illegal-QR toast and starts no screen.
		decode(scanner, "a text that names no device");
		assertEquals(scanner.getString(R.string.qr_code_is_illegal_), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(scanner).getNextStartedActivity());

		WifiActivity wifi = scan(ac.getQRText());
		configure(wifi);
		assertListedOnHome(wifi);
	}

	@Test
	public void olderAndroidConfiguresThroughTheHotspotThenBinds() throws Exception {
		// With SDK_INT set to 22, the same steps must still end with the device listed on Home;
		// stop restores the real value afterwards.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
		WifiActivity wifi = scan(ac.getQRText());
		configure(wifi);
		assertListedOnHome(wifi);
	}

	@Test
	public void aDeviceBoundByAnotherAccountIsRefused() throws Exception {
		// Binding the appliance to a second account first means this account's attempt ends in the
		// other_error toast, with nothing started.
		standIns.cloud.addAccount("other@example.com", "secret2", "Other");
		standIns.cloud.bindAppliance("other@example.com", ac.getSN(), "Theirs");
		final WifiActivity wifi = scan(ac.getQRText());
		configure(wifi);
		final String refused = wifi.getString(R.string.other_error);
		await(60, () -> refused.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(wifi).getNextStartedActivity());
	}

	@Test
	public void noRouterChosenIsRefusedAndAHotspotNotInTheAirEndsInTheTimeout() throws Exception {
		CaptureActivity scanner = scanner();
		decode(scanner, "000000000000000000" + "0000");
		WifiActivity loading = next(scanner, WifiActivity.class);
		// Tapping OK while the list is still loading must already give the choose-Wi-Fi toast.
		loading.findViewById(R.id.layout_top_right_text).performClick(); // before the router list is there
		assertEquals(loading.getString(R.string.PleasechoosetheWifi), ShadowToast.getTextOfLatestToast());

		// A second pass with the same text waits for the loaded list. Tapping OK with no row
		// chosen then gives the same toast.
		final WifiActivity wifi = scan("000000000000000000" + "0000");
		wifi.findViewById(R.id.layout_top_right_text).performClick();
		assertEquals(wifi.getString(R.string.PleasechoosetheWifi), ShadowToast.getTextOfLatestToast());

		configure(wifi);
		final String timeout = wifi.getString(R.string.configuration_timeout_please_try_again_from_the_beginning_);
		// The timeout toast is awaited with a limit of 180, and the appliance must stay out of
		// station mode afterwards.
		await(180, () -> timeout.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ac.isStationMode());
	}
}
