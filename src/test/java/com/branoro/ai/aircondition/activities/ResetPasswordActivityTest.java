/*
 * Exercises ResetPasswordActivity both end to end and on its local field checks. The end-to-end
 * test reaches the screen from Home through AboutMeActivity and first sends a wrong current
 * password, then the real one. It proves the change by failing to sign in with the old password
 * and then succeeding with the new one. The local test builds the screen on its own and walks
 * through each field rule. save is the step both tests share: it fills the three fields, taps Save
 * and waits for one exact toast.
 */
package com.branoro.ai.aircondition.activities;


import android.widget.EditText;

import com.branoro.aircondition.R;
import com.branoro.ai.aircondition.tools.StringUtils;
import com.branoro.stubs.CloudServer;
import com.branoro.stubs.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {

	@Test
	public void changedPasswordSignsInAgain() throws Exception {
		// The StandIns are stopped in finally, so a failed assertion does not leave them running
		// into the next test.
		StandIns standIns = StandIns.start();
		try {
			HomeActivity home = DeviceJobs.signIn(standIns);
			home.findViewById(R.id.Host).performClick();
			AboutMeActivity me = DeviceJobs.next(home, AboutMeActivity.class);
			me.findViewById(R.id.layout_pwd).performClick();
			ResetPasswordActivity activity = DeviceJobs.next(me, ResetPasswordActivity.class);
			// A wrong current password must bring the text StringUtils gives for WRONG_PASSWORD,
			// and the same screen is then used for the next attempt.
			save(activity, "wrong12", "secret2", "secret2", StringUtils.errorCodeToString(CloudServer.WRONG_PASSWORD));
			save(activity, DeviceJobs.PASSWORD, "secret2", "secret2",
					activity.getString(R.string.Passwordchangeissuccessfulpleaseloginagain));
			SignInActivity signIn = DeviceJobs.next(activity, SignInActivity.class);
			// The old password now fails, which proves the cloud changed it. The same
			// SignInActivity is reused with only the password field replaced.
			SignInActivityTest.signIn(signIn, DeviceJobs.MAIL, DeviceJobs.PASSWORD,
					StringUtils.errorCodeToString(CloudServer.WRONG_PASSWORD));
			((EditText) signIn.findViewById(R.id.password_text)).setText("secret2");
			signIn.findViewById(R.id.sign_in).performClick();
			DeviceJobs.next(signIn, HomeActivity.class);
		} finally {
			DeviceJobs.stop(standIns);
		}
	}

	@Test
	public void fieldChecksShowTheirMessages() throws Exception {
		ResetPasswordActivity a = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		// Each call breaks exactly one rule. For example, 12345 is five characters, below the 6 to
		// 16 range, while the new and confirm entries match.
		save(a, "", "secret2", "secret2", a.getString(R.string.Pleaseentertheoldpassword));
		save(a, "secret1", "", "secret2", a.getString(R.string.Pleaseenterthenewpassword));
		save(a, "secret1", "secret2", "", a.getString(R.string.Pleaseentertheconfirmpassword));
		save(a, "secret1", "12345", "12345", a.getString(R.string.Pleasetypeinthepasswordlengthof6to16));
		save(a, "secret1", "secret1", "secret1", a.getString(R.string.thenewpasswordcannotbethesameasthecurrentppassword));
		save(a, "secret1", "secret2", "secret3", a.getString(R.string.Thepasswordandconfirmpassworsisinconformity));
	}

	/** Types the three passwords, taps Save and waits for the toast. */
	private static void save(ResetPasswordActivity activity, String current, String newPwd, String confirm, final String toast)
			throws Exception {
		// Cleared first so that a toast left from the previous call cannot satisfy the wait.
		ShadowToast.reset();
		((EditText) activity.findViewById(R.id.current_password)).setText(current);
		((EditText) activity.findViewById(R.id.new_password)).setText(newPwd);
		((EditText) activity.findViewById(R.id.confirm_pwd)).setText(confirm);
		activity.findViewById(R.id.layout_top_right_text).performClick();
		// Polls with a limit of 30 for the exact expected text; any other toast keeps it waiting.
		DeviceJobs.await(30, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}
}
