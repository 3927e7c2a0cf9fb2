/*
 * Exercises the air conditioner's control panel in two ways. End to end against a DhSession, each
 * tap must change both the appliance's own status and the app's cached status in Content. Offline,
 * Content is filled by hand and DeviceControlActivity.onClick is called directly to collect the
 * refusal toasts. openAc and unit are also used by the check, energy and function tests to reach
 * the panel and to read or edit the appliance's status. Because Content holds static fields, each
 * path first sets or resets the ones the screen reads.
 */
package com.branoro.ai.aircondition.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.Callable;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.branoro.aircondition.R;
import com.branoro.stubs.StandIns;
import com.example.mideaoem.data.DeviceStatus;
import com.example.mideaoem.data.FactoryDataBody;
import com.example.mideaoem.model.ApplianceInfo;
import com.example.mideaoem.model.CmdB5;
import com.example.mideatest.network.Content;

@RunWith(RobolectricTestRunner.class)
public class DeviceControlActivityTest {

	/** Signs in, opens the air conditioner from Home and waits for the panel to read its status. */
	static DeviceControlActivity openAc(DhSession session) throws Exception {
		// Clears the cached capabilities, status, timers and curves an earlier test may have left,
		// so the wait below only passes once this session's status has arrived.
		Content.acCmdB5 = null;
		Content.currstatus = null;
		Content.on_appoint = Content.off_appoint = null;
		Content.curves = null;
		Content.currCurve = Content.set_currCurve = null;
		DeviceControlActivity panel = DhSession.open(session.signIn(), DeviceControlActivity.class);
		DhSession.until(() -> Content.currstatus != null);
		return panel;
	}

	/** Taps the view and waits until the unit and the panel's status show the effect. */
	private static void tap(DeviceControlActivity panel, int id, Callable<Boolean> effect) throws Exception {
		panel.findViewById(id).performClick();
		DhSession.until(effect);
	}

	/**
	 * The appliance's live status object: tests read it to check commands, and set fields on it to
	 * change what the unit reports.
	 */
	static DeviceStatus unit(DhSession session) {
		return (DeviceStatus) session.appliance.getStatus();
	}

	@Test
	public void controlPanelChangesTheUnit() throws Exception {
		DhSession session = new DhSession(FactoryDataBody.TYPE_AC, StandIns.AC_SN);
		try {
			DeviceControlActivity panel = openAc(session);
			assertEquals("26", ((TextView) panel.findViewById(R.id.temp_du)).getText().toString());
			// Each effect checks both sides: the appliance's field proves the command reached the
			// unit, and Content.currstatus proves the panel took the reply.
			tap(panel, R.id.rightbutton, () -> unit(session).setTemperature == 27 && Content.currstatus.setTemperature == 27);
			tap(panel, R.id.tv_fan_low, () -> unit(session).fanSpeed == 40 && Content.currstatus.fanSpeed == 40);
			tap(panel, R.id.home_eco, () -> unit(session).eco == 1 && Content.currstatus.eco == 1);
			tap(panel, R.id.home_start, () -> unit(session).superFan == 1 && Content.currstatus.superFan == 1);
			tap(panel, R.id.home_updown, () -> unit(session).updownFan == 1 && Content.currstatus.updownFan == 1);
			tap(panel, R.id.home_leftright, () -> unit(session).leftRightFan == 1 && Content.currstatus.leftRightFan == 1);
			tap(panel, R.id.home_fahrenheit, () -> unit(session).tempUnit == 1 && Content.currstatus.tempUnit == 1);
			// 27 °C shown in Fahrenheit: 27 × 9/5 + 32 = 80.6, displayed as 81.
			assertEquals("81", ((TextView) panel.findViewById(R.id.temp_du)).getText().toString());
			tap(panel, R.id.mode_heat, () -> unit(session).mode == 4 && Content.currstatus.mode == 4);
			// Switching to heat mode cleared the eco flag that was set earlier on the unit.
			assertEquals(0, unit(session).eco);
			tap(panel, R.id.home_power, () -> unit(session).powerStatus == 0 && Content.currstatus.powerStatus == 0);
			// Once the unit is powered off, the mode label shows the PowerOff text instead of a
			// mode.
			assertEquals(panel.getString(R.string.PowerOff), ((TextView) panel.findViewById(R.id.mode)).getText().toString());

			panel.findViewById(R.id.layout_top_right_icon).performClick();
			FunctionActivity function = DhSession.next(panel, FunctionActivity.class);
			// The functions screen's top-left button leads back to the control panel.
			function.findViewById(R.id.layout_top_left).performClick();
			DhSession.next(function, DeviceControlActivity.class);

			// DeviceOffActivity is built on its own, and tapping imgView00 must start the control
			// panel.
			DeviceOffActivity off = Robolectric.buildActivity(DeviceOffActivity.class).setup().get();
			off.findViewById(R.id.imgView00).performClick();
			DhSession.next(off, DeviceControlActivity.class);
		} finally {
			session.stop();
		}
	}

	private String refusal(DeviceControlActivity activity, int viewId) {
		// Resetting first makes a click that shows no toast return null instead of an earlier
		// message.
		ShadowToast.reset();
		activity.onClick(activity.findViewById(viewId));
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void commandsOutsideTheModeRulesOrTheUnitsFunctionsAreRefused() {
		ApplianceInfo device = new ApplianceInfo();
		device.setApplianceId("1001");
		device.setName("Bedroom");
		// No DhSession here: the screen reads only the static Content values set below, so nothing
		// has to be stopped afterwards.
		Content.currDevice = device;
		CmdB5 b5 = new CmdB5();
		b5.updownFan = false;
		b5.unitChangeable = false;
		Content.acCmdB5 = b5;
		DeviceStatus status = new DeviceStatus();
		status.mode = 5; // fan
		// The activity keeps reading this same object, so later changes to status.mode take effect
		// without rebuilding the screen.
		Content.currstatus = status;
		DeviceControlActivity activity = Robolectric.buildActivity(DeviceControlActivity.class).setup().get();

		assertEquals(activity.getString(R.string.TemperaturecanntbechangedunderFanmode), refusal(activity, R.id.rightbutton));
		assertEquals(activity.getString(R.string.ECOcanbeusedonlyundercoolmode), refusal(activity, R.id.home_eco));
		assertEquals(activity.getString(R.string.Strongisnotsupportedatthismode), refusal(activity, R.id.home_start));
		assertEquals(activity.getString(R.string.UpDownfanisnotsupportedatthisdevice), refusal(activity, R.id.home_updown));
		assertEquals(activity.getString(R.string.TempUnitisnotsupportatthisdevice), refusal(activity, R.id.home_fahrenheit));
		status.mode = 3; // dry
		assertEquals(activity.getString(R.string.WindSpeedcannotbechangedunderAutoDrymode), refusal(activity, R.id.tv_fan_high));
		b5.toOnlyCool();
		// With cool-only capabilities, heat is ignored silently: no toast appears and the mode
		// stays dry (3).
		assertNull(refusal(activity, R.id.mode_heat));
		assertEquals(3, Content.currstatus.mode);
		b5.toOnlyHot();
		status.mode = 4;
		// With heat-only capabilities in heat mode, eco is refused as unsupported by the device
		// rather than by the mode.
		assertEquals(activity.getString(R.string.ECOisnotsupportedatthisdevice), refusal(activity, R.id.home_eco));
	}
}
