/*
 * Tests Home against StandIns with three bound appliances: an air conditioner, a dehumidifier and
 * a humidifier. Each is configured with its cloud id and connected to the router before every
 * test, and everything is stopped after. The tests sign in and wait for the list to hold the
 * expected count. They then read rows as sorted text, rename and delete through the SDK, pull to
 * refresh, and tap rows to check which screen opens or which refusal appears. Sorting makes
 * assertions independent of list order, so index 2 is always the third name alphabetically.
 */
package com.branoro.ai.aircondition.activities;

import static com.branoro.ai.aircondition.activities.DeviceJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.aircondition.R;
import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.stubs.ApplianceStandIn;
import com.branoro.stubs.ApplianceWifi;
import com.branoro.stubs.StandIns;
import com.example.mideaoem.data.FactoryDataBody;
import com.example.mideaoem.model.ApplianceInfo;
import com.example.mideatest.network.Content;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Home's device list after sign-in, and opening a device from it, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private StandIns standIns;
	private ApplianceStandIn ac, dehumidifier, humidifier;
	/**
	 * The air conditioner's cloud id, used to rename and delete it through the SDK.
	 */
	private String acId;

	@Before
	public void start() throws Exception {
		standIns = DeviceJobs.start();
		// The names sort as Attic, Den, Hall, which fixes the row indexes the tests use.
		ac = bound(FactoryDataBody.TYPE_AC, StandIns.AC_SN, "Den");
		dehumidifier = bound(FactoryDataBody.TYPE_DEHUMI, StandIns.DEHUMIDIFIER_SN, "Attic");
		humidifier = bound(FactoryDataBody.TYPE_HUMI, StandIns.HUMIDIFIER_SN, "Hall");
		ApplianceWifi.connectToRouter(RuntimeEnvironment.getApplication(), ac, dehumidifier, humidifier);
	}

	private ApplianceStandIn bound(byte type, String sn, String name) throws Exception {
		ApplianceStandIn appliance = standIns.addAppliance(type, sn);
		String id = standIns.cloud.bindAppliance(MAIL, sn, name);
		// Only the air conditioner's id is kept, since only that device is renamed or deleted.
		if (type == FactoryDataBody.TYPE_AC)
			acId = id;
		// The appliance is configured with the Util.decToHexString form of its cloud id.
		appliance.setConfigured(Util.decToHexString(id), ApplianceWifi.ROUTER_SSID);
		return appliance;
	}

	@After
	public void stop() {
		DeviceJobs.stop(standIns);
	}

	/**
	 * Signs in. Home opens once the SDK has the cloud's answer on its devices: its transport marks
	 * them all offline when it starts, then asks the cloud in one request whose answer sets them all
	 * on the main thread, and Home lists them as the SDK has them (next in 10 s). The dehumidifier
	 * is online at the cloud in every test here, and only that answer sets its WAN state.
	 */
	private static HomeActivity signIn() throws Exception {
		return DeviceJobs.signIn(() -> {
			// Reads the SDK's own device database, not the screen, for the dehumidifier's WAN
			// state.
			DataDevice attic = DBManager.getInstance().getDeviceDB().queryDeviceBySnBySingle(StandIns.DEHUMIDIFIER_SN);
			return attic != null && attic.isWanOnline();
		});
	}

	/** Home once it lists the given number of devices. */
	private static HomeActivity listing(HomeActivity home, int devices) throws Exception {
		final ListView list = (ListView) home.findViewById(R.id.device_listview);
		// Waits for exactly this many rows beyond the headers; await raises the 20 s to 60 s.
		await(20, () -> list.getCount() == devices + list.getHeaderViewsCount());
		return home;
	}

	/** Each row as "name state icon". */
	private static List<String> rows(HomeActivity home) {
		ListView list = (ListView) home.findViewById(R.id.device_listview);
		List<String> rows = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			// Each row view is built fresh from the adapter, so its text reflects the adapter's
			// current data.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.tv_device)).getText() + " "
					+ ((TextView) row.findViewById(R.id.tv_device_on_or_off)).getText() + " "
					+ shadowOf(((ImageView) row.findViewById(R.id.iv_device)).getDrawable()).getCreatedFromResId());
		}
		// Sorted text: after the rename, Attic, Hall, Study puts the renamed device at index 2.
		Collections.sort(rows);
		return rows;
	}

	/** Taps the row of the device with this name. */
	private static void open(HomeActivity home, String name) {
		ListView list = (ListView) home.findViewById(R.id.device_listview);
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++)
			if (name.equals(((ApplianceInfo) list.getItemAtPosition(i)).getName()))
				list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
	}

	/** The screen started next (waits for it). */
	private static Intent started(HomeActivity home, Class<?> screen) throws Exception {
		// Peek first so the wait does not consume the intent, then take it.
		await(20, () -> shadowOf(home).peekNextStartedActivity() != null);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		// A drag from y 0 to y 300 at the same x, delivered straight to onTouchEvent, is what
		// triggers the list's pull-down refresh.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 300, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 300, 0));
	}

	@Test
	public void signedInUsersDevicesAreListedAndRefreshed() throws Exception {
		HomeActivity home = listing(signIn(), 3);
		String online = home.getString(R.string.Online);
		// Each row's icon id depends on the device type: applince_device_3 for the dehumidifier,
		// applince_device_2 for the air conditioner, applince_device_4 for the humidifier.
		assertEquals("[Attic " + online + " " + R.drawable.applince_device_3 + ", Den " + online + " " + R.drawable.applince_device_2
				+ ", Hall " + online + " " + R.drawable.applince_device_4 + "]", rows(home).toString());

		// a rename reaches the list by the 10 s timer, a removal by pulling the list down
		final List<Integer> done = new ArrayList<Integer>();
		// Records 0 on success and the error code on failure, so two successes read [0, 0].
		MSmartListener listener = new MSmartListener() {
			public void onComplete() {
				done.add(0);
			}

			public void onError(int code, String msg) {
				done.add(code);
			}
		};
		MSmartSDK.getInstance().getDeviceManager().modifyDeviceInfo(acId, "Study", "", listener);
		// The rename appears with no user action, through Home's periodic refresh.
		await(20, () -> rows(home).get(2).startsWith("Study"));
		MSmartSDK.getInstance().getDeviceManager().deleteDevice(acId, listener);
		await(5, () -> done.size() == 2);
		assertEquals("[0, 0]", done.toString());
		pullDown((ListView) home.findViewById(R.id.device_listview));
		// The deletion only appears after the pull-down refresh.
		listing(home, 2);
	}

	@Test
	public void anOnlineDeviceIsQueriedAndItsScreenOpens() throws Exception {
		HomeActivity home = listing(signIn(), 3);
		// Cleared so that the non-null check below proves the tap's query filled it.
		Content.acCmdB5 = null;
		open(home, "Den");
		started(home, DeviceControlActivity.class);
		assertNotNull(Content.acCmdB5); // the appliance's capabilities
		// Home finishes itself when it opens a device screen, so each further device needs a new
		// Home.
		assertTrue(home.isFinishing());

		open(home = listing(Robolectric.buildActivity(HomeActivity.class).setup().get(), 3), "Attic");
		// The dehumidifier's screen is started with the AutoDehumi extra.
		assertTrue(started(home, DehumidifierActivity.class).hasExtra("AutoDehumi"));
		open(home = listing(Robolectric.buildActivity(HomeActivity.class).setup().get(), 3), "Hall");
		started(home, HumidifierActivity.class);
	}

	@Test
	public void anUnansweredAcAsksForItsTypeAndAnOfflineDeviceIsRefused() throws Exception {
		ac.stop();
		// The cloud still knows the air conditioner, but every frame sent to it gets a null
		// answer.
		standIns.cloud.setAppliance(ac.getSN(), ac.getType(), frame -> null);
		humidifier.stop();
		// The humidifier is stopped and given no handler, so it is listed offline.
		standIns.cloud.setAppliance(humidifier.getSN(), humidifier.getType(), null);
		HomeActivity home = listing(signIn(), 3);
		// Index 2 is Hall in the sorted rows.
		assertTrue(rows(home).get(2).startsWith("Hall " + home.getString(R.string.Offline)));

		open(home, "Hall");
		assertEquals(home.getString(R.string.Deviceisoffline), ShadowToast.getTextOfLatestToast());

		// no answer from the air conditioner: its type is chosen by hand
		open(home, "Den");
		// The dialog is read from Home's functionDialog field before the wait.
		Dialog dialog = home.functionDialog;
		await(20, () -> dialog.isShowing());
		dialog.findViewById(R.id.fuction_bt_ok).performClick();
		// Confirming before a type is chosen is refused with this toast.
		assertEquals("Please choose the device type!", ShadowToast.getTextOfLatestToast());
		dialog.findViewById(R.id.fuction_only_heat).performClick();
		dialog.findViewById(R.id.fuction_bt_ok).performClick();
		started(home, DeviceControlActivity.class);
		// Choosing only heat leaves hotcold at 2 in Content.acCmdB5.
		assertEquals(2, Content.acCmdB5.hotcold);
	}
}
