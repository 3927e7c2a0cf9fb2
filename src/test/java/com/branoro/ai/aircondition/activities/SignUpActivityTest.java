package com.branoro.ai.aircondition.activities;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.branoro.aircondition.R;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

	@Test
	public void confirmationAndAgreementAreChecked() {
		SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.sign_up_mail)).setText("new@example.com");
		((EditText) activity.findViewById(R.id.sign_up_password)).setText("secret1");
		((EditText) activity.findViewById(R.id.confirm_password)).setText("secret2");
		((EditText) activity.findViewById(R.id.full_name)).setText("Ann");
		activity.findViewById(R.id.sign_up).performClick();
		assertEquals(activity.getString(R.string.Thepasswordandconfirmpassworsisinconformity), ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.confirm_password)).setText("secret1");
		activity.findViewById(R.id.sign_up).performClick();
		assertEquals(activity.getString(R.string.i_have_read_and_agree_to) + " " + activity.getString(R.string.terms_of_service),
				ShadowToast.getTextOfLatestToast());
	}
}
