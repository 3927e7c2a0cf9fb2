/*
 * Tests SignInActivity and the application around it. It covers start-up state, the double back
 * press that exits, the local field checks, and a full sign-in that fills the user and the data
 * key. It also covers refusals from the cloud and an expired session that sends Home back to
 * sign-in. Tests that need the cloud start StandIns and stop them in finally, while the local ones
 * run without them. The static signIn helper is shared with other tests in this package: it types
 * the credentials, taps sign in and waits for one exact toast.
 */
package com.branoro.ai.aircondition.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.branoro.MyApplication;
import com.branoro.aircondition.R;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.ai.aircondition.tools.StringUtils;
import com.branoro.stubs.CloudServer;
import com.branoro.stubs.StandIns;
import com.example.mideaoem.data.FactoryDataBody;
import com.example.mideatest.network.Content;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

	@Test
	public void applicationStartsAndSignInOpensWithItsViews() {
		// Robolectric builds the Application class named in the manifest, so this checks that
		// MyApplication is the registered one and that its api field is set once it has started.
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		assertNotNull(MyApplication.api);
		SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
		// The activity must appear in MyApplication.activityList, and MyApplication.exit must
		// finish it.
		assertTrue(MyApplication.activityList.contains(activity));
		assertTrue(activity.findViewById(R.id.login_text) instanceof EditText);
		assertTrue(activity.findViewById(R.id.password_text) instanceof EditText);
		assertTrue(activity.findViewById(R.id.icon_eye) instanceof ImageView);
		assertTrue(activity.findViewById(R.id.create_account) instanceof TextView);
		assertTrue(activity.findViewById(R.id.sign_in) instanceof Button);
		// first run: nothing saved, the fields are empty
		assertEquals("", ((EditText) activity.findViewById(R.id.login_text)).getText().toString());

		MyApplication.exit();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backTwiceWithinThreeSecondsExits() {
		SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
		// The first press only shows the hint toast.
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.clicktwicetoexit), ShadowToast.getTextOfLatestToast());
		// Idling four seconds, past the three-second window, makes the next press count as a first
		// press again, so the activity stays open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		// This press comes within three seconds of the previous one, so the activity finishes.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		// Idles past the three-second window again before the test ends.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
	}

	@Test
	public void fieldChecksShowTheirMessages() {
		SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
		EditText mail = (EditText) activity.findViewById(R.id.login_text);
		EditText password = (EditText) activity.findViewById(R.id.password_text);
		Button signIn = (Button) activity.findViewById(R.id.sign_in);

		// No StandIns are needed here, and each toast is checked straight after performClick
		// without waiting. Each step fixes the previous fault and breaks the next rule: an empty
		// name, an address without @, then a five-character password.
		mail.setText("");
		signIn.performClick();
		assertEquals(activity.getString(R.string.Pleaseenterusername), ShadowToast.getTextOfLatestToast());

		mail.setText("user.example.com");
		password.setText("secret1");
		signIn.performClick();
		assertEquals(activity.getString(R.string.Emailaccountformatisnotcorrect), ShadowToast.getTextOfLatestToast());

		mail.setText("user@example.com");
		password.setText("12345");
		signIn.performClick();
		assertEquals(activity.getString(R.string.Pleasetypeinthepasswordlengthof6to16), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signInFillsTheUserAndOpensHome() throws Exception {
		StandIns standIns = StandIns.start();
		try {
			DeviceJobs.signIn(standIns);
			// The nickname comes from the sign-in reply for the DeviceJobs account.
			assertEquals("Owner", Content.userinfo.getNickName());
			// The stored data key must equal the access token decrypted by daesWithKey with
			// MyApplication.APPKEY; both values were written by the sign-in that just ran.
			String dataKey = (String) SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), Const.SP_KEY_DATA_KEY, "");
			assertEquals(dataKey, EncodeAndDecodeUtils.getInstance().daesWithKey(Content.currUser.getAccessToken(), MyApplication.APPKEY));
		} finally {
			DeviceJobs.stop(standIns);
		}
	}

	@Test
	public void wrongPasswordAndUnknownAccountStayOnSignIn() throws Exception {
		StandIns standIns = StandIns.start();
		try {
			standIns.cloud.addAccount("ann@example.com", "secret1", "Ann");
			SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
			signIn(activity, "ann@example.com", "secret2", StringUtils.errorCodeToString(CloudServer.WRONG_PASSWORD));
			signIn(activity, "nobody@example.com", "secret1", StringUtils.errorCodeToString(CloudServer.NO_ACCOUNT));
			// Both refusals leave the activity in place, with no new screen started.
			assertNull(shadowOf(activity).getNextStartedActivity());
		} finally {
			DeviceJobs.stop(standIns);
		}
	}

	@Test
	public void expiredSessionLeadsBackToSignIn() throws Exception {
		// DeviceJobs.start is used here, which pairs with the DeviceJobs.signIn call below that
		// takes no arguments.
		StandIns standIns = DeviceJobs.start();
		try {
			// a dehumidifier the cloud reaches, not on the phone's network
			standIns.cloud.setAppliance(StandIns.DEHUMIDIFIER_SN, FactoryDataBody.TYPE_DEHUMI, frame -> null);
			standIns.cloud.bindAppliance(DeviceJobs.MAIL, StandIns.DEHUMIDIFIER_SN, "Attic");
			HomeActivity home = DeviceJobs.signIn();
			final ListView list = (ListView) home.findViewById(R.id.device_listview);
			// The device list has header rows, so a count above the header count means the bound
			// appliance's row has loaded.
			DeviceJobs.await(20, () -> list.getCount() > list.getHeaderViewsCount());
			// the server no longer knows the session
			SharedPreferencesUtils.setParam(home, Const.SP_KEY_SESSION_ID, "expired");
			// Tapping the row now carries the overwritten session id. The cloud's refusal sends
			// the app back to sign-in and finishes Home.
			DhSession.tapRowUntilStarted(home);
			DeviceJobs.next(home, SignInActivity.class);
			assertTrue(home.isFinishing());
		} finally {
			DeviceJobs.stop(standIns);
		}
	}

	/** Signs in through the screen and waits for the toast. */
	static void signIn(SignInActivity activity, String mail, String password, final String toast) throws Exception {
		// Cleared so that only a toast from this attempt can match. Callers reuse the activity, so
		// both fields are overwritten on each call.
		ShadowToast.reset();
		((EditText) activity.findViewById(R.id.login_text)).setText(mail);
		((EditText) activity.findViewById(R.id.password_text)).setText(password);
		activity.findViewById(R.id.sign_in).performClick();
		DeviceJobs.await(30, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}
}
