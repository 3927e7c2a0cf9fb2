/*
 * Tests the energy screen, reached from an air conditioner's functions screen in a DhSession. The
 * first test sets the appliance's counted power, then checks the month's total, highest and lowest
 * day, moves between months, clears the count and closes the price screen. The second turns off
 * the unit's power counting and expects the functions screen to refuse rather than start the
 * energy screen. functions opens the panel through DeviceControlActivityTest.openAc and follows
 * its top-right icon.
 */
package com.branoro.ai.aircondition.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.branoro.aircondition.R;
import com.branoro.stubs.StandIns;
import com.example.mideaoem.data.FactoryDataBody;
import com.example.mideaoem.model.CmdB5;

@RunWith(RobolectricTestRunner.class)
public class EnergyActivityTest {

	private static FunctionActivity functions(DhSession session) throws Exception {
		DeviceControlActivity panel = DeviceControlActivityTest.openAc(session);
		panel.findViewById(R.id.layout_top_right_icon).performClick();
		return DhSession.next(panel, FunctionActivity.class);
	}

	private static String text(EnergyActivity energy, int id) {
		return ((TextView) energy.findViewById(id)).getText().toString();
	}

	@Test
	public void monthsEnergyIsChartedByDayAndCleared() throws Exception {
		DhSession session = new DhSession(FactoryDataBody.TYPE_AC, StandIns.AC_SN);
		try {
			DeviceControlActivityTest.unit(session).powerStatus = 0; // nothing more counted while the test runs
			// The count is kept in hundredths: 1234 is shown as 12.34 Kw·h.
			session.appliance.setPower(1234);
			FunctionActivity function = functions(session);
			function.findViewById(R.id.relativeLayout5).performClick();
			EnergyActivity energy = DhSession.next(function, EnergyActivity.class);
			// The total text stays empty until the month's data arrives.
			DhSession.until(() -> text(energy, R.id.tv_Electricity).length() > 0);
			// One child: the chart view added for the month.
			assertEquals(1, ((ViewGroup) energy.findViewById(R.id.chart)).getChildCount());
			assertEquals("12.34 Kw·h", text(energy, R.id.tv_Electricity));
			assertEquals("12.34 Kw·h", text(energy, R.id.tv_Highest));
			// Only one day has energy, so the lowest day reads zero.
			assertEquals("0.00 Kw·h", text(energy, R.id.tv_Lowest));

			energy.findViewById(R.id.date_time_button_left).performClick();
			// The previous month has nothing counted, so its highest day is zero; moving right
			// returns to 12.34.
			DhSession.until(() -> text(energy, R.id.tv_Highest).equals("0.00 Kw·h"));
			energy.findViewById(R.id.date_time_button_right).performClick();
			DhSession.until(() -> text(energy, R.id.tv_Highest).equals("12.34 Kw·h"));
			energy.findViewById(R.id.date_time_button_right).performClick();
			// Moving past the current month is refused with a toast.
			assertEquals(energy.getString(R.string.passthismonth), ShadowToast.getTextOfLatestToast());

			energy.findViewById(R.id.layout_top_right_text).performClick();
			// Clearing asks for confirmation. The positive button sends it, and the appliance's
			// count then drops to 0.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			DhSession.until(() -> energy.getString(R.string.Electricclearsuccess).equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(0, session.appliance.getPower());

			ElectricityPriceCountActivity price = Robolectric.buildActivity(ElectricityPriceCountActivity.class).setup().get();
			price.findViewById(R.id.layout_top_right_text).performClick();
			// The price screen's top-right button finishes it.
			assertTrue(price.isFinishing());
		} finally {
			session.stop();
		}
	}

	@Test
	public void energyIsRefusedForUnitsThatDoNotCountIt() throws Exception {
		DhSession session = new DhSession(FactoryDataBody.TYPE_AC, StandIns.AC_SN);
		try {
			((CmdB5) session.appliance.getCapabilities()).powerCal = false;
			FunctionActivity function = functions(session);
			function.findViewById(R.id.relativeLayout5).performClick();
			assertEquals(function.getString(R.string.Energyisnotsupportedatthisdevice), ShadowToast.getTextOfLatestToast());
			// No screen was started: the refusal happens before any navigation.
			assertNull(shadowOf(function).getNextStartedActivity());

			// the relay's answer for a unit that is no inverter
			EnergyActivity energy = Robolectric.buildActivity(EnergyActivity.class).setup().get();
			String message = energy.getString(R.string.Thisfunctionisonlyavailableforinverterbasedairconditioner);
			DhSession.until(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			session.stop();
		}
	}
}
