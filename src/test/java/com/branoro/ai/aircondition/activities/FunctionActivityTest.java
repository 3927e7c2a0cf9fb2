/*
 * Walks an air conditioner's functions screen in a DhSession: on and off timers with repeat days,
 * starting, stopping and editing the sleep curve, 8-degree heat, and the information screen.
 * setTimer fills a timer screen and saves it, which starts a fresh FunctionActivity. loaded waits
 * until that screen's isclose1 and isclose2 flags are both set before the test reads it. Each save
 * replaces the function variable with the new screen, so lambdas capture copies.
 */
package com.branoro.ai.aircondition.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.branoro.aircondition.R;
import com.branoro.stubs.StandIns;
import com.example.mideaoem.data.FactoryDataBody;
import com.example.mideaoem.model.CurveSleep;
import com.example.mideatest.network.Content;

@RunWith(RobolectricTestRunner.class)
public class FunctionActivityTest {

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int icon(android.app.Activity a, int id) {
		// The id of the resource the ImageView's drawable was created from, so icons compare as
		// resource ids.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Sets a timer on its screen and returns the functions screen it goes back to, lists loaded. */
	private static FunctionActivity setTimer(FunctionActivity function, int row, int hour, int... days) throws Exception {
		function.findViewById(row).performClick();
		// Only the first row opens TimerActivity; any other row must open TimerOffActivity, which
		// the assignment requires to be a TimerActivity.
		Class<? extends TimerActivity> screen = row == R.id.relativeLayout1 ? TimerActivity.class : TimerOffActivity.class;
		TimerActivity timer = DhSession.next(function, screen);
		((NumberPicker) timer.findViewById(R.id.hour)).setValue(hour);
		((NumberPicker) timer.findViewById(R.id.mins)).setValue(30);
		for (int day : days)
			timer.findViewById(day).performClick();
		timer.findViewById(R.id.time_repeat).performClick();
		timer.findViewById(R.id.layout_top_right_text).performClick();
		return loaded(DhSession.next(timer, FunctionActivity.class));
	}

	private static FunctionActivity loaded(FunctionActivity function) throws Exception {
		// Waits for both flags, not either, so neither timer row is read before its flag is set.
		DhSession.until(() -> function.isclose1 && function.isclose2);
		return function;
	}

	@Test
	public void timersSleepCurvesEightHeatAndInformation() throws Exception {
		DhSession session = new DhSession(FactoryDataBody.TYPE_AC, StandIns.AC_SN);
		try {
			DeviceControlActivity panel = DeviceControlActivityTest.openAc(session);
			panel.findViewById(R.id.layout_top_right_icon).performClick();
			FunctionActivity function = loaded(DhSession.next(panel, FunctionActivity.class));

			// timers: weekdays shown as text when repeating, all seven as "Everyday"
			function = setTimer(function, R.id.relativeLayout1, 7, R.id.Monday, R.id.Friday);
			assertEquals("07:30", text(function, R.id.timer11));
			// With Monday and Friday selected, the day names are joined without a separator.
			assertEquals("MonFri", text(function, R.id.textView1));
			function = setTimer(function, R.id.relativeLayout2, 23, R.id.Monday, R.id.Tuesday, R.id.Wednesday,
					R.id.Thursday, R.id.Friday, R.id.Saturday, R.id.Sunday);
			assertEquals("23:30", text(function, R.id.time22));
			// All seven days selected collapse to Everyday.
			assertEquals("Everyday", text(function, R.id.textView2));
			assertEquals(R.drawable.switch_on, icon(function, R.id.imageView1));
			function.findViewById(R.id.imageView1).performClick();
			// A final copy, because function is reassigned and the lambda needs an effectively
			// final variable.
			FunctionActivity f1 = function;
			DhSession.until(() -> icon(f1, R.id.imageView1) == R.drawable.switch_off);

			// sleep curve: started, stopped, the edit curve changed on the chart and saved
			function.findViewById(R.id.imageView3).performClick();
			// The curve status is 2 after the first tap and back to 1 after the second.
			DhSession.until(() -> Content.currCurve.getCurveStatus() == 2);
			function.findViewById(R.id.imageView3).performClick();
			DhSession.until(() -> Content.currCurve.getCurveStatus() == 1);
			function.findViewById(R.id.imageView33).performClick();
			SleepCurveActivity curve = DhSession.next(function, SleepCurveActivity.class);
			View chart = curve.findViewById(R.id.sleep_chart);
			long t = SystemClock.uptimeMillis();
			// A single ACTION_UP at (1, 1) on the chart is enough to change the edit curve.
			chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
			curve.findViewById(R.id.layout_top_right_text).performClick();
			// Content.curves is replaced by a new array when the saved curves reload, so the wait
			// compares references with this one.
			CurveSleep[] before = Content.curves;
			function = DhSession.next(curve, FunctionActivity.class);
			DhSession.until(() -> Content.curves != before);
			// After the save, the fourth curve's first value reads 30.
			assertEquals(30f, Content.curves[3].getValues()[0], 0f);

			// 8-degree heat switches the unit to heat
			function.findViewById(R.id.iv_heat).performClick();
			DhSession.until(() -> DeviceControlActivityTest.unit(session).Eight_Hot == 1);
			// Enabling 8-degree heat also left the unit in mode 4, the same mode the panel's heat
			// button sets.
			assertEquals(4, DeviceControlActivityTest.unit(session).mode);

			function.findViewById(R.id.layout_top_right_icon).performClick();
			InformationActivity info = DhSession.next(function, InformationActivity.class);
			// Unit is the name DhSession binds the appliance with.
			assertEquals("Unit", text(info, R.id.tv_device_name));
			assertEquals(StandIns.AC_SN, text(info, R.id.tv_device_num));
		} finally {
			session.stop();
		}
	}
}
