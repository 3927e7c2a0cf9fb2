/*
 * Drives a bound dehumidifier through its settings screens. The about screen shows the cloud name,
 * refuses an empty or over-long name, saves a valid one to the cloud and to Home, and then deletes
 * the device. The test polls with timeouts because cloud calls and Home's list refresh run in the
 * background.
 */
package com.branoro.ai.aircondition.activities;

import static com.branoro.ai.aircondition.activities.DeviceJobs.*;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.branoro.aircondition.R;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.stubs.ApplianceStandIn;
import com.branoro.stubs.ApplianceWifi;
import com.branoro.stubs.StandIns;
import com.example.mideaoem.data.FactoryDataBody;
import com.example.mideaoem.model.ApplianceInfo;
import com.example.mideatest.network.Content;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Renaming and deleting a device: its "more" screen, then its about screen; Home shows the result. */
@RunWith(RobolectricTestRunner.class)
public class AboutDHActivityTest {

	private static ListView list(HomeActivity home) {
		return (ListView) home.findViewById(R.id.device_listview);
	}

	@Test
	public void renameAndDeleteReachTheCloudAndHome() throws Exception {
		StandIns standIns = DeviceJobs.start();
		try {
			// The unit is bound under the name "Attic" and configured with the returned id in hex,
			// then joined to the router so Home sees it online.
			ApplianceStandIn appliance = standIns.addAppliance(FactoryDataBody.TYPE_DEHUMI, StandIns.DEHUMIDIFIER_SN);
				String id = standIns.cloud.bindAppliance(MAIL, appliance.getSN(), "Attic");
			appliance.setConfigured(Util.decToHexString(id), ApplianceWifi.ROUTER_SSID);
			ApplianceWifi.connectToRouter(RuntimeEnvironment.getApplication(), appliance);
			HomeActivity home = signIn();
			// Once loaded, Home lists two rows with the bound unit at position 1; the about screen
			// works on Content.currDevice, so that field is set from the row.
			await(20, () -> list(home).getCount() == 2);
			Content.currDevice = (ApplianceInfo) list(home).getItemAtPosition(1);

			MoreDHActivity more = Robolectric.buildActivity(MoreDHActivity.class).setup().get();
			more.findViewById(R.id.more_dh_layout).performClick();
			AboutDHActivity about = next(more, AboutDHActivity.class);
			EditText name = (EditText) about.findViewById(R.id.about_dh_name);
			assertEquals("Attic", name.getText().toString());

			name.setText("");
			about.findViewById(R.id.layout_top_right_text).performClick();
			assertEquals(about.getString(R.string.Pleaseinputfullname), ShadowToast.getTextOfLatestToast());
			// "Seventeen letters" has 17 characters, one more than the 16 allowed.
			name.setText("Seventeen letters");
			about.findViewById(R.id.layout_top_right_text).performClick();
			assertEquals(about.getString(R.string.Devicenamecantexceed16characters), ShadowToast.getTextOfLatestToast());
			name.setText("Cellar");
			about.findViewById(R.id.layout_top_right_text).performClick();
			// Waits for the save to reach the cloud; the name on Content.currDevice is updated as
			// well.
			await(10, () -> "Update Success".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("Cellar", Content.currDevice.getName());
			// A new Home reloads the list, which shows the name came back from the cloud and not
			// from local state.
			HomeActivity renamed = Robolectric.buildActivity(HomeActivity.class).setup().get();
			await(20, () -> list(renamed).getCount() == 2
					&& "Cellar".equals(((ApplianceInfo) list(renamed).getItemAtPosition(1)).getName()));

			about.findViewById(R.id.deletedh).performClick();
			// Deleting needs the confirmation dialog; after it the screen returns to Home.
			ShadowDialog.getLatestDialog().findViewById(R.id.Sure_to_delete).performClick();
			next(about, HomeActivity.class);
			assertEquals(about.getString(R.string.DeleteSuccessfully), ShadowToast.getTextOfLatestToast());
			await(20, () -> list(renamed).getCount() == 1); // the list's 10 s refresh
		} finally {
			DeviceJobs.stop(standIns);
		}
	}
}
