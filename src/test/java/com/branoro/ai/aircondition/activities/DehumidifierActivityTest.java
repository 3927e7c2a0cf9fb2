/*
 * Drives the dehumidifier control screen in a signed-in session with one unit whose state the test
 * can inspect. Each control is tapped, the test waits for the screen to change, then asserts the
 * unit's state. Further tests cover the fan cycle for a motor type, a missing smart mode, a unit
 * that stops answering and an offline unit. The session lives in a field so stop can end it after
 * every test.
 */
package com.branoro.ai.aircondition.activities;

import static com.branoro.ai.aircondition.activities.DhSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.branoro.aircondition.R;
import com.branoro.aircondition.oem.view.dehumidifiercircularseekbar.CircularSeekBar;
import com.branoro.stubs.StandIns;
import com.example.mideaoem.api.shareperference.MSharePerference;
import com.example.mideaoem.data.FactoryDataBody;
import com.example.mideaoem.data.dehumidificator.DeHumidification;
import com.example.mideaoem.model.DeHumiFunctions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DehumidifierActivityTest {
	/**
	 * A test that must adjust the unit first creates this before open; otherwise open creates it.
	 */
	private DhSession session;
	private DehumidifierActivity screen;

	@After
	public void stop() {
		session.stop();
	}

	private DeHumidification unit() {
		return (DeHumidification) session.appliance.getStatus();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void tap(int id) {
		screen.findViewById(id).performClick();
	}

	/** Waits until the screen shows the text on the given view. */
	private void shows(int id, int string) throws Exception {
		until(() -> text(id).equals(screen.getString(string)));
	}

	private void open() throws Exception {
		if (session == null)
			session = new DhSession(FactoryDataBody.TYPE_DEHUMI, StandIns.DEHUMIDIFIER_SN);
		screen = DhSession.open(session.signIn(), DehumidifierActivity.class);
		// open returns only after the indoor reading matches the unit's humidity, which shows the
		// first status reply is on the screen.
		until(() -> text(R.id.tv_Indoor_value).equals(unit().humidity + "%"));
	}

	/** Touches the dial at the angle of a humidity value and lets go. */
	private void dial(int humidity) {
		CircularSeekBar bar = (CircularSeekBar) screen.findViewById(R.id.circularSeekBar1);
		// 3.6 degrees per percent, counted from straight down. For 60 the angle is 306 degrees,
		// with cos 0.59 and sin -0.81, so the touch lands about 59 px right of the centre and 81
		// px above it.
		double a = Math.toRadians(90 + 3.6 * humidity);
		float x = (float) (bar.getWidth() / 2f + 100 * Math.cos(a)), y = (float) (bar.getHeight() / 2f + 100 * Math.sin(a));
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A down and an up at the same point count as a tap on that spot, which sets the value.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void controlsFromSignInReachTheUnit() throws Exception {
		session = new DhSession(FactoryDataBody.TYPE_DEHUMI, StandIns.DEHUMIDIFIER_SN);
		// Set before opening, so the dial has to show the unit's own target and not a default.
		unit().humidity_set = 55;
		open();
		assertEquals(screen.getString(R.string.Running), text(R.id.tv_running));
		until(() -> text(R.id.tv_seekbar_result).equals("55%")); // the unit's target, the dial untouched
		tap(R.id.iv_wind); // motor type 4: 40 -> 80
		shows(R.id.tv_Wind_speed_value, R.string.High);
		assertEquals(80, unit().windSpeed);
		tap(R.id.iv_continued);
		shows(R.id.tv_running, R.string.Continuous_Mode);
		assertEquals(2, unit().setMode);
		tap(R.id.iv_comfort);
		shows(R.id.tv_running, R.string.Smart_Mode);
		assertEquals(3, unit().setMode);
		dial(60);
		shows(R.id.tv_running, R.string.Running);
		assertEquals(60, unit().humidity_set);
		assertEquals("60%", text(R.id.tv_seekbar_result));

		// The full tank shows only when the unit sends a fresh status, which the reply to the
		// power tap does.
		unit().tankShow = true;
		tap(R.id.iv_power);
		shows(R.id.tv_running, R.string.Shut_down);
		assertEquals(0, unit().powerMode);
		tap(R.id.iv_power);
		shows(R.id.tv_water, R.string.water_full);
		unit().tankShow = false;
		// The same holds for the dirty filter, which shows on the reply to any command, here the
		// fan.
		unit().filterShow = true;
		tap(R.id.iv_wind);
		shows(R.id.tv_water, R.string.The_filter_is_dirty);

		tap(R.id.layout_top_right_icon);
		DhSession.next(screen, MoreDHActivity.class);
	}

	@Test
	public void fanFollowsTheMotorTypeAndSmartModeTheCapability() throws Exception {
		session = new DhSession(FactoryDataBody.TYPE_DEHUMI, StandIns.DEHUMIDIFIER_SN);
		DeHumiFunctions funcs = (DeHumiFunctions) session.appliance.getCapabilities();
		// Type 6 cycles 80/102/20/40/60, so from 40 the taps give 60, 80, 102, 20 and then 40
		// again.
		funcs.MotorType = 6;
		funcs.AutoDehumi = false;
		open();
		// Home's 0xB5 answer is kept per device
		assertEquals(funcs.toString(), MSharePerference.getInstance(screen).get(session.applianceId + "dh"));
		for (int speed : new int[] { 60, 80, 102, 20, 40 }) { // from 40
			final Object shown = screen.setdeHumi;
			tap(R.id.iv_wind);
			// A new object in setdeHumi shows the reply to this tap arrived before the next tap is
			// sent.
			until(() -> screen.setdeHumi != shown); // the unit's reply is on the screen
			assertEquals(speed, unit().windSpeed);
		}
		ShadowToast.reset();
		tap(R.id.iv_comfort);
		assertEquals(screen.getString(R.string.no_autoDehumi_function), ShadowToast.getTextOfLatestToast());
		// The unit stays in mode 1, so the refused smart-mode tap changed nothing.
		assertEquals(1, unit().setMode);
	}

	@Test
	public void aSilentUnitIsReported() throws Exception {
		open();
		session.appliance.stop();
		// The cloud now answers the unit's frames with nothing, so the power tap gets no reply.
		session.standIns.cloud.setAppliance(StandIns.DEHUMIDIFIER_SN, FactoryDataBody.TYPE_DEHUMI, frame -> null);
		ShadowToast.reset();
		tap(R.id.iv_power);
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		// Whatever the toast says, the screen keeps the last known state and does not show the
		// unit as off.
		assertEquals(screen.getString(R.string.Running), text(R.id.tv_running));
	}

	@Test
	public void anOfflineUnitIsNotOpened() throws Exception {
		String sn = "000000P0000000Q1A1C29C9A1DE20000"; // one the SDK has not met in earlier tests
		session = new DhSession(FactoryDataBody.TYPE_DEHUMI, sn);
		session.appliance.stop();
		// With no handler the unit cannot answer, and Home has to report it as offline.
		session.standIns.cloud.setAppliance(sn, FactoryDataBody.TYPE_DEHUMI, null);
		HomeActivity home = session.signIn();
		ShadowToast.reset();
		DhSession.tapRow(home);
		assertEquals(home.getString(R.string.Deviceisoffline), ShadowToast.getTextOfLatestToast());
		// No started activity proves the control screen was never opened.
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
