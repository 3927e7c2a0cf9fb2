/*
 * Tests the local checks of SignUpActivity and a full account creation reached from the sign-in
 * screen. The new account cannot sign in until the activation link in its mail is opened through
 * the StandIns cloud. After that, the same sign-in screen opens Home. The sign-in screen stays
 * open under sign-up and is used again once sign-up finishes.
 */
package com.branoro.ai.aircondition.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.branoro.aircondition.R;
import com.branoro.ai.aircondition.tools.StringUtils;
import com.branoro.stubs.CloudServer;
import com.branoro.stubs.StandIns;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

	@Test
	public void confirmationAndAgreementAreChecked() {
		// Runs with no StandIns started, and each toast is checked straight after the tap.
		SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.sign_up_mail)).setText("new@example.com");
		((EditText) activity.findViewById(R.id.sign_up_password)).setText("secret1");
		((EditText) activity.findViewById(R.id.confirm_password)).setText("secret2");
		((EditText) activity.findViewById(R.id.full_name)).setText("Ann");
		activity.findViewById(R.id.sign_up).performClick();
		// Mismatched passwords are reported before the missing agreement. Once they match, the
		// missing agreement gives a toast made of two strings joined by a space.
		assertEquals(activity.getString(R.string.Thepasswordandconfirmpassworsisinconformity), ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.confirm_password)).setText("secret1");
		activity.findViewById(R.id.sign_up).performClick();
		assertEquals(activity.getString(R.string.i_have_read_and_agree_to) + " " + activity.getString(R.string.terms_of_service),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void accountMadeHereSignsInOnceActivated() throws Exception {
		StandIns standIns = StandIns.start();
		try {
			SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
			signIn.findViewById(R.id.create_account).performClick();
			SignUpActivity activity = DeviceJobs.next(signIn, SignUpActivity.class);
			((EditText) activity.findViewById(R.id.sign_up_mail)).setText("new@example.com");
			((EditText) activity.findViewById(R.id.sign_up_password)).setText("secret1");
			((EditText) activity.findViewById(R.id.confirm_password)).setText("secret1");
			((EditText) activity.findViewById(R.id.full_name)).setText("Ann");
			// Tapping layout_agree ticks the agreement that the first test leaves unticked.
			activity.findViewById(R.id.layout_agree).performClick();
			activity.findViewById(R.id.sign_up).performClick();
			// Sign-up finishes its screen once the account is accepted, which is why the wait is
			// on isFinishing.
			DeviceJobs.await(30, () -> activity.isFinishing());
			assertEquals(activity.getString(R.string.Please_activate_your_account_by_clicking_link_in_your_email_address),
					ShadowToast.getTextOfLatestToast());

			// Before activation the cloud answers NOT_ACTIVATED. The helper leaves the mail and
			// password typed in, so a plain tap on sign in retries after activation.
			SignInActivityTest.signIn(signIn, "new@example.com", "secret1", StringUtils.errorCodeToString(CloudServer.NOT_ACTIVATED));
			List<String> mails = standIns.cloud.messagesTo("new@example.com");
			String mail = mails.get(0);
			// The first mail's link, from its first "http" to the end, activates the account.
			standIns.cloud.open(mail.substring(mail.indexOf("http")));
			signIn.findViewById(R.id.sign_in).performClick();
			assertTrue(DeviceJobs.next(signIn, HomeActivity.class) != null);
		} finally {
			DeviceJobs.stop(standIns);
		}
	}
}
