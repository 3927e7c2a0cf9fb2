package com.branoro.ai.aircondition.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.branoro.MyApplication;
import com.branoro.aircondition.R;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

	@Test
	public void applicationStartsAndSignInOpensWithItsViews() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		assertNotNull(MyApplication.api);
		SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
		assertTrue(MyApplication.activityList.contains(activity));
		assertTrue(activity.findViewById(R.id.login_text) instanceof EditText);
		assertTrue(activity.findViewById(R.id.password_text) instanceof EditText);
		assertTrue(activity.findViewById(R.id.icon_eye) instanceof ImageView);
		assertTrue(activity.findViewById(R.id.create_account) instanceof TextView);
		assertTrue(activity.findViewById(R.id.sign_in) instanceof Button);
		// first run: the saved e-mail defaults to "0"
		assertEquals("0", ((EditText) activity.findViewById(R.id.login_text)).getText().toString());

		MyApplication.exit();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fieldChecksShowTheirMessages() {
		SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
		EditText mail = (EditText) activity.findViewById(R.id.login_text);
		EditText password = (EditText) activity.findViewById(R.id.password_text);
		Button signIn = (Button) activity.findViewById(R.id.sign_in);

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
}
