/*
 * Builds one signed-in test session for a single appliance. The constructor clears the app's
 * cached user and devices in Content, starts the StandIns, creates an account, then adds and binds
 * one appliance of the given type and connects it to the router. The static helpers drive screens
 * on the main looper: until polls a condition, next follows an activity to the one it started, and
 * signIn, tapRow and open walk from sign-in to the appliance's screen. Callers must call stop when
 * done, in finally.
 */
package com.branoro.ai.aircondition.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.branoro.aircondition.R;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.stubs.ApplianceStandIn;
import com.branoro.stubs.ApplianceWifi;
import com.branoro.stubs.StandIns;
import com.example.mideatest.network.Content;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Test path of the dehumidifier and humidifier jobs: stand-ins, a bound appliance, sign-in, Home. */
final class DhSession {
	static final String MAIL = "dh@example.com", PASSWORD = "secret1";

	final StandIns standIns;
	final ApplianceStandIn appliance;
	final String applianceId;

	DhSession(byte type, String sn) throws Exception {
		// Static state from an earlier test would otherwise reach the screens built in this
		// session.
		Content.currUser = null;
		Content.currDevice = null;
		Content.currdeHumi = null;
		Content.currHumi = null;
		standIns = StandIns.start();
		standIns.cloud.addAccount(MAIL, PASSWORD, "dh");
		appliance = standIns.addAppliance(type, sn);
		applianceId = standIns.cloud.bindAppliance(MAIL, sn, "Unit");
		// The appliance is configured with the Util.decToHexString form of the id the cloud
		// assigned, together with the router SSID.
		appliance.setConfigured(Util.decToHexString(applianceId), ApplianceWifi.ROUTER_SSID);
		// Connecting to the router comes last, once the appliance holds its id and SSID.
		ApplianceWifi.connectToRouter(RuntimeEnvironment.getApplication(), appliance);
	}

	void stop() {
		standIns.stop();
	}

	/** Idles the main looper until the condition holds (fails after 60 s: a loaded machine is slow). */
	static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// idle() runs only the tasks due now; unlike DeviceJobs.await, it does not advance the
			// looper clock.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The activity the given one starts next, created and resumed. */
	static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		// Peek first so the wait does not consume the intent, then take it.
		until(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Signs in on the launcher screen and returns Home once it lists the appliance. */
	HomeActivity signIn() throws Exception {
		SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
		((EditText) signIn.findViewById(R.id.login_text)).setText(MAIL);
		((EditText) signIn.findViewById(R.id.password_text)).setText(PASSWORD);
		signIn.findViewById(R.id.sign_in).performClick();
		HomeActivity home = next(signIn, HomeActivity.class);
		ListView list = (ListView) home.findViewById(R.id.device_listview);
		// At least one row beyond the headers means the bound appliance is listed.
		until(() -> list.getCount() > list.getHeaderViewsCount());
		return home;
	}

	/** Taps the appliance's row on Home. */
	static void tapRow(HomeActivity home) {
		ListView list = (ListView) home.findViewById(R.id.device_listview);
		// The position just after the header views is the first device row; with one bound
		// appliance, that is its row.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
	}

	/**
	 * Taps the appliance's row until Home starts a screen: when the list shows the device, the SDK may
	 * not have it online yet (its online reply can come later on a slow machine) and refuses the query.
	 */
	static void tapRowUntilStarted(HomeActivity home) throws Exception {
		// Polls every 20 ms and taps again on every 100th pass, about every 2 s. After 3000
		// passes, roughly a minute, it fails.
		for (int i = 0; shadowOf(home).peekNextStartedActivity() == null; i++) {
			assertTrue("timed out", i < 3000);
			if (i % 100 == 0)
				tapRow(home);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Taps the appliance's row on Home and returns the screen that opens. */
	static <T extends Activity> T open(HomeActivity home, Class<T> type) throws Exception {
		tapRowUntilStarted(home);
		return next(home, type);
	}
}
