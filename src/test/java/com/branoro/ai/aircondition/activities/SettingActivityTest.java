/*
 * Tests SettingActivity, reached from Home's top-right icon after signing in against the StandIns.
 * One test logs out and watches the cloud drop the session id stored in shared preferences. One
 * offers app versions from the cloud and expects the update dialog only for a version code above
 * the app's own. One walks through About, Terms and Introduction. Each test starts its own
 * StandIns and stops them in finally.
 */
package com.branoro.ai.aircondition.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.branoro.aircondition.R;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.stubs.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/**
	 * Signs in as the DeviceJobs account, taps Home's top-right icon and returns the
	 * SettingActivity that opens; all three tests use it.
	 */
	private static SettingActivity open(StandIns standIns) throws Exception {
		HomeActivity home = DeviceJobs.signIn(standIns);
		home.findViewById(R.id.layout_top_right_icon).performClick();
		return DeviceJobs.next(home, SettingActivity.class);
	}

	@Test
	public void logOutEndsTheSession() throws Exception {
		final StandIns standIns = StandIns.start();
		try {
			SettingActivity setting = open(standIns);
			// The session id is read from the preference key the app writes at sign-in, so the
			// cloud can be checked for it before and after logout.
			final String session = (String) SharedPreferencesUtils.getParam(setting, Const.SP_KEY_SESSION_ID, "");
			assertTrue(standIns.cloud.hasSession(session));
			// The logout id is taken from a different R class than the other ids on this screen.
			setting.findViewById(com.branoro.R.id.logout).performClick();
			DeviceJobs.next(setting, SignInActivity.class);
			// Logging out must finish Settings as well as open the sign-in screen.
			assertTrue(setting.isFinishing());
			// The cloud may drop the session after the screen change, so the check polls rather
			// than asserting once.
			DeviceJobs.await(30, () -> !standIns.cloud.hasSession(session));
		} finally {
			DeviceJobs.stop(standIns);
		}
	}

	@Test
	public void updateCheckOffersOnlyANewerApp() throws Exception {
		StandIns standIns = StandIns.start();
		try {
			// Version code 64 matches the app's own (About shows v64), so the check sets
			// versioncode to 64 but raises no dialog.
			standIns.cloud.offerApp("1", 64, "v64", "this one");
			final SettingActivity setting = open(standIns);
			setting.findViewById(R.id.layout_checkforupdate).performClick();
			// Waiting on versioncode shows that the check's reply has arrived before the test
			// asserts that no dialog appeared.
			DeviceJobs.await(30, () -> setting.versioncode == 64);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());

			standIns.cloud.offerApp("1", 65, "v65", "newer");
			setting.findViewById(R.id.layout_checkforupdate).performClick();
			DeviceJobs.await(30, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(setting.getString(R.string.suretodownloadlastestApp), shadowOf(dialog).getMessage().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			final Intent[] view = new Intent[1];
			// The array lets the lambda keep the Intent it found. Robolectric's
			// getNextStartedActivity removes the intent it returns, so it must be saved on the
			// call that finds it.
			DeviceJobs.await(30, () -> (view[0] = shadowOf(setting).getNextStartedActivity()) != null);
			assertEquals(Intent.ACTION_VIEW, view[0].getAction());
			// The view intent points at the file for the offered app id and version, here id 1 and
			// version 65.
			assertTrue(view[0].getDataString().endsWith("app-1-65.apk"));
		} finally {
			DeviceJobs.stop(standIns);
		}
	}

	@Test
	public void aboutTermsAndIntroduction() throws Exception {
		StandIns standIns = StandIns.start();
		try {
			SettingActivity setting = open(standIns);
			setting.findViewById(R.id.about).performClick();
			AboutActivity about = DeviceJobs.next(setting, AboutActivity.class);
			// The About label shows the app's version name after the word Version.
			assertEquals("Version v64_20170817_01", ((TextView) about.findViewById(R.id.version_about)).getText().toString());
			about.findViewById(R.id.to_terms_and_privacy).performClick();
			TermsAndPrivacyActivity terms = DeviceJobs.next(about, TermsAndPrivacyActivity.class);
			// StandIns.screen collects the whole screen's text, which must contain the agreement
			// string.
			assertTrue(StandIns.screen(terms).contains(terms.getString(R.string.midea_agreement_text)));

			setting.findViewById(R.id.layout_intruduction).performClick();
			IntroductionActivity intro = DeviceJobs.next(setting, IntroductionActivity.class);
			ViewPager vp = (ViewPager) intro.findViewById(R.id.vp);
			// The introduction has two pages. The current page's dot uses dot_focused and the
			// other uses dot_normal, so moving to page 1 swaps the two.
			assertEquals(2, vp.getAdapter().getCount());
			assertEquals(R.drawable.dot_focused, shadowOf(intro.findViewById(R.id.v_dot0).getBackground()).getCreatedFromResId());
			vp.setCurrentItem(1);
			assertEquals(R.drawable.dot_normal, shadowOf(intro.findViewById(R.id.v_dot0).getBackground()).getCreatedFromResId());
			assertEquals(R.drawable.dot_focused, shadowOf(intro.findViewById(R.id.v_dot1).getBackground()).getCreatedFromResId());
		} finally {
			DeviceJobs.stop(standIns);
		}
	}
}
