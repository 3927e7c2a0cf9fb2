/*
 * Drives an air conditioner's self-check from the control panel, through the functions screen, to
 * the check result and its details list, against a DhSession whose appliance status the test edits
 * directly. The details screen is first built before any check has run, and the not-found error is
 * expected as a toast. Then the indoor temperature is pushed out of range, so the check reports
 * one abnormal item out of five. The session is stopped in finally, so its StandIns end even when
 * an assertion fails.
 */
package com.branoro.ai.aircondition.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.branoro.ai.aircondition.tools.StringUtils;
import com.branoro.aircondition.R;
import com.branoro.stubs.CloudServer;
import com.branoro.stubs.StandIns;
import com.example.mideaoem.data.FactoryDataBody;
import com.example.mideaoem.model.AcCheckItemDetails;

@RunWith(RobolectricTestRunner.class)
public class DeviceCheckActivityTest {

	private static String text(DeviceCheckActivity check, int id) {
		return ((TextView) check.findViewById(id)).getText().toString();
	}

	@Test
	public void selfCheckShowsItsSummaryAndItems() throws Exception {
		DhSession session = new DhSession(FactoryDataBody.TYPE_AC, StandIns.AC_SN);
		try {
			DeviceControlActivity panel = DeviceControlActivityTest.openAc(session);
			// a failed relay call: no check has run yet
			Robolectric.buildActivity(DeviceCheckDetailsActivity.class).setup();
			String failure = StringUtils.errorCodeToString(CloudServer.NOT_FOUND);
			DhSession.until(() -> failure.equals(ShadowToast.getTextOfLatestToast()));

			DeviceControlActivityTest.unit(session).indoorTemp = 45; // out of range
			DeviceControlActivityTest.unit(session).tempUnit = 1; // shown in °F, still held in °C
			panel.findViewById(R.id.layout_top_right_icon).performClick();
			FunctionActivity function = DhSession.next(panel, FunctionActivity.class);
			function.findViewById(R.id.relativeLayout4).performClick();
			DeviceCheckActivity check = DhSession.next(function, DeviceCheckActivity.class);
			// The result view only becomes visible once the check's answer arrives, so the counts
			// are read after this wait.
			DhSession.until(() -> check.findViewById(R.id.check_result).getVisibility() == View.VISIBLE);
			// Five items are checked: the one out-of-range indoor temperature is abnormal and the
			// other four are normal.
			assertEquals("5", text(check, R.id.test_tv));
			assertEquals("4", text(check, R.id.normal_tv));
			assertEquals("1", text(check, R.id.abnormal_tv));

			check.findViewById(R.id.layout_top_right_text).performClick();
			DeviceCheckDetailsActivity details = DhSession.next(check, DeviceCheckDetailsActivity.class);
			ExpandableListView list = (ExpandableListView) details.findViewById(R.id.device_check_detail_listview);
			// The adapter is set only after the details load, so it is waited for before reading
			// the groups.
			DhSession.until(() -> list.getExpandableListAdapter() != null);
			ExpandableListAdapter items = list.getExpandableListAdapter();
			// Group 0 holds the one abnormal item and group 1 the four normal ones, so the first
			// child of group 0 is the indoor temperature.
			assertEquals(1, items.getChildrenCount(0));
			assertEquals(4, items.getChildrenCount(1));
			assertEquals("Indoor temperature", ((AcCheckItemDetails) items.getChild(0, 0)).getParameterName());
		} finally {
			session.stop();
		}
	}
}
