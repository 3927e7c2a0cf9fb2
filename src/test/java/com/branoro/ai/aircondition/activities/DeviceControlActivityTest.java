package com.branoro.ai.aircondition.activities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.branoro.aircondition.R;
import com.example.mideaoem.data.DeviceStatus;
import com.example.mideaoem.model.ApplianceInfo;
import com.example.mideaoem.model.CmdB5;
import com.example.mideatest.network.Content;

@RunWith(RobolectricTestRunner.class)
public class DeviceControlActivityTest {

	private String refusal(DeviceControlActivity activity, int viewId) {
		ShadowToast.reset();
		activity.onClick(activity.findViewById(viewId));
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void commandsOutsideTheModeRulesOrTheUnitsFunctionsAreRefused() {
		ApplianceInfo device = new ApplianceInfo();
		device.setApplianceId("1001");
		device.setName("Bedroom");
		Content.currDevice = device;
		CmdB5 b5 = new CmdB5();
		b5.updownFan = false;
		b5.unitChangeable = false;
		Content.acCmdB5 = b5;
		DeviceStatus status = new DeviceStatus();
		status.mode = 5; // fan
		Content.currstatus = status;
		DeviceControlActivity activity = Robolectric.buildActivity(DeviceControlActivity.class).setup().get();

		assertEquals(activity.getString(R.string.TemperaturecanntbechangedunderFanmode), refusal(activity, R.id.rightbutton));
		assertEquals(activity.getString(R.string.ECOcanbeusedonlyundercoolmode), refusal(activity, R.id.home_eco));
		assertEquals(activity.getString(R.string.Strongisnotsupportedatthismode), refusal(activity, R.id.home_start));
		assertEquals(activity.getString(R.string.UpDownfanisnotsupportedatthisdevice), refusal(activity, R.id.home_updown));
		assertEquals(activity.getString(R.string.TempUnitisnotsupportatthisdevice), refusal(activity, R.id.home_fahrenheit));
		status.mode = 3; // dry
		assertEquals(activity.getString(R.string.WindSpeedcannotbechangedunderAutoDrymode), refusal(activity, R.id.tv_fan_high));
	}
}
