/*
 * Drives HumidifierActivity under Robolectric against a DhSession whose appliance status is the
 * Humidification object the tests read and change. Each test opens the screen through sign-in and
 * taps a control. It then polls with until for the label the reply produces before checking the
 * unit's fields, so every assertion follows a full round trip. A fresh session is built before
 * each test and stopped after it, so no appliance state carries from one test to the next.
 */
package com.branoro.ai.aircondition.activities;

import static com.branoro.ai.aircondition.activities.DhSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.branoro.aircondition.R;
import com.branoro.stubs.StandIns;
import com.example.mideaoem.data.FactoryDataBody;
import com.example.mideaoem.data.humidification.Humidification;
import com.example.mideaoem.data.humidification.IDataBodyHumiStatus;
import com.example.mideaoem.model.HumiFunctions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HumidifierActivityTest {
	/**
	 * Built for each test with the humidifier type and serial; its appliance holds the status that
	 * the screen talks to.
	 */
	private DhSession session;
	private HumidifierActivity screen;

	@Before
	public void start() throws Exception {
		session = new DhSession(FactoryDataBody.TYPE_HUMI, StandIns.HUMIDIFIER_SN);
	}

	@After
	public void stop() {
		session.stop();
	}

	/**
	 * The cast holds because the session was created with FactoryDataBody.TYPE_HUMI. The live
	 * status object is returned, so writes to it, such as tankShow below, show up in later
	 * replies.
	 */
	private Humidification unit() {
		return (Humidification) session.appliance.getStatus();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void tap(int id) {
		screen.findViewById(id).performClick();
	}

	/**
	 * Waits through DhSession.until for an exact match, so a label still showing an older value
	 * keeps the test waiting.
	 */
	private void shows(int id, String text) throws Exception {
		until(() -> text(id).equals(text));
	}

	/**
	 * Waiting for the indoor label, for example "45%" for a humidity of 45, shows that the first
	 * status reply has been drawn before any control is tapped.
	 */
	private void open() throws Exception {
		screen = DhSession.open(session.signIn(), HumidifierActivity.class);
		shows(R.id.tv_Indoor_value, unit().humidity + "%");
	}

	@Test
	public void controlsFromSignInReachTheUnit() throws Exception {
		open();
		assertEquals(screen.getString(R.string.Auto), text(R.id.tv_Wind_speed_value));
		tap(R.id.iv_wind); // motor type 4: 102 -> 40
		shows(R.id.tv_Wind_speed_value, screen.getString(R.string.Low));
		assertEquals(40, unit().windSpeed);
		tap(R.id.iv_jiashi);
		shows(R.id.tv_result, "60%");
		assertEquals(IDataBodyHumiStatus.HumiLevel3, unit().humidity_set);
		// The current setHumi reference is kept so that the wait below recognises a newer reply by
		// identity, not by value.
		Object shown = screen.setHumi;
		tap(R.id.iv_light);
		// the reply on the screen before the next tap (replies may arrive out of order)
		until(() -> screen.setHumi != shown && screen.setHumi.isDisplay);
		assertTrue(unit().isDisplay);

		// Set directly on the unit before powering off, so that once the unit is powered back on
		// the screen shows the water-depletion text.
		unit().tankShow = true;
		tap(R.id.iv_power);
		shows(R.id.tv_running, screen.getString(R.string.Shut_down));
		assertEquals(0, unit().powerMode);
		tap(R.id.button_on); // the big button shown while off
		shows(R.id.tv_water, screen.getString(R.string.waterdepletion));
		assertEquals(1, unit().powerMode);

		// Checks that the top-right icon opens MoreDHActivity.
		tap(R.id.layout_top_right_icon);
		DhSession.next(screen, MoreDHActivity.class);
	}

	@Test
	public void humidityStepsThroughItsLevelsAndFanNeedsAMotor() throws Exception {
		((HumiFunctions) session.appliance.getCapabilities()).MotorType = 2;
		open();
		for (String level : new String[] { "60%", "F%", "40%", "50%" }) {
			tap(R.id.iv_jiashi);
			shows(R.id.tv_result, level);
		}
		// Cleared so that the toast checked next can only come from this tap.
		ShadowToast.reset();
		tap(R.id.iv_wind);
		assertEquals(screen.getString(R.string.WindSpeedisnotsupportedatthisdevice), ShadowToast.getTextOfLatestToast());
		// 102 is the speed the unit starts with (shown as Auto in the other test), so the refused
		// tap left the unit's wind speed unchanged.
		assertTrue(unit().windSpeed == 102);
	}
}
