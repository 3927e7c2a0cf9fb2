/*
 * Covers the two buttons of RetrievePasswordActivity, the password-reset mail and the activation
 * resend, against the StandIns cloud. Mail bodies are read from what the cloud sent to an address.
 * The link inside a mail is opened through the cloud, and the returned page ends with the new
 * password. send fills the mail field, taps one button and waits for any toast, so each test then
 * asserts which toast appeared.
 */
package com.branoro.ai.aircondition.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.branoro.aircondition.R;
import com.branoro.msmartsdk.Sdk;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.stubs.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RetrievePasswordActivityTest {

	@Test
	public void retrievedPasswordSignsIn() throws Exception {
		StandIns standIns = StandIns.start();
		try {
			// The account exists with a known password, so a later sign-in succeeds only with the
			// password taken from the mail.
			standIns.cloud.addAccount("ann@example.com", "secret1", "Ann");
			SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
			signIn.findViewById(R.id.forgot_password).performClick();
			RetrievePasswordActivity activity = DeviceJobs.next(signIn, RetrievePasswordActivity.class);
			send(activity, R.id.button_send, "ann@example.com");
			assertEquals(activity.getString(R.string.Passwordresetsuccessfullypleaseloginemailchangepassword),
					ShadowToast.getTextOfLatestToast());
			SignInActivity again = DeviceJobs.next(activity, SignInActivity.class);
			// The first mail to the address is the reset mail. Its link starts at the first "http"
			// and runs to the end of the body, which is exactly what substring keeps.
			String mail = standIns.cloud.messagesTo("ann@example.com").get(0);
			String page = standIns.cloud.open(mail.substring(mail.indexOf("http")));
			((EditText) again.findViewById(R.id.login_text)).setText("ann@example.com");
			((EditText) again.findViewById(R.id.password_text)).setText(page.substring(page.lastIndexOf(' ') + 1));
			again.findViewById(R.id.sign_in).performClick();
			DeviceJobs.next(again, HomeActivity.class);
		} finally {
			DeviceJobs.stop(standIns);
		}
	}

	@Test
	public void activationMailIsSentAgainUntilActive() throws Exception {
		StandIns standIns = StandIns.start();
		try {
			Sdk sdk = new Sdk();
			// Registering through the SDK sends the first activation mail, which is why one resend
			// gives a count of 2. sdk.await gives "ok" once registration succeeds.
			MSmartSDK.getInstance().getUserManager().registerWithEmail("bob@example.com", "secret1", "Bob", sdk);
			assertEquals("ok", sdk.await());
			RetrievePasswordActivity activity = Robolectric.buildActivity(RetrievePasswordActivity.class).setup().get();
			send(activity, R.id.resend_active_email, "bob@example.com");
			assertEquals(activity.getString(R.string.activeemailsendsuccessfullypliaseloginemailtoactiveaccout),
					ShadowToast.getTextOfLatestToast());
			List<String> mails = standIns.cloud.messagesTo("bob@example.com");
			assertEquals(2, mails.size());
			// Opening the second mail's link activates the account, and after that a further
			// resend must not report success.
			standIns.cloud.open(mails.get(1).substring(mails.get(1).indexOf("http")));

			send(activity, R.id.resend_active_email, "bob@example.com");
			assertNotEquals(activity.getString(R.string.activeemailsendsuccessfullypliaseloginemailtoactiveaccout),
					ShadowToast.getTextOfLatestToast());
			send(activity, R.id.button_send, "nobody@example.com");
			assertNotEquals(activity.getString(R.string.Passwordresetsuccessfullypleaseloginemailchangepassword),
					ShadowToast.getTextOfLatestToast());
			// Neither refusal may move on to SignInActivity, unlike a successful reset.
			assertNull(shadowOf(activity).getNextStartedActivity());
		} finally {
			standIns.stop();
		}
	}

	@Test
	public void emptyAndMalformedMailAreRefused() throws Exception {
		RetrievePasswordActivity activity = Robolectric.buildActivity(RetrievePasswordActivity.class).setup().get();
		// Runs with no StandIns started. An empty field and an address with nothing after its last
		// part each give their own toast, whichever button is tapped.
		send(activity, R.id.button_send, "");
		assertEquals(activity.getString(R.string.Emailaccountcannotbeempty), ShadowToast.getTextOfLatestToast());
		send(activity, R.id.resend_active_email, "ann@example");
		assertEquals(activity.getString(R.string.Emailaccountformatisnotcorrect), ShadowToast.getTextOfLatestToast());
	}

	/** Types the mail, taps the button and waits for the toast. */
	private static void send(RetrievePasswordActivity activity, int button, String mail) throws Exception {
		ShadowToast.reset();
		((EditText) activity.findViewById(R.id.findemail)).setText(mail);
		activity.findViewById(button).performClick();
		// Waits for any toast rather than a particular one and leaves the caller to check its
		// text. A null latest toast means nothing has appeared since the reset above.
		DeviceJobs.await(30, () -> ShadowToast.getTextOfLatestToast() != null);
	}
}
