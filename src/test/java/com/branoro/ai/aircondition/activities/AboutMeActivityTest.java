/*
 * Exercises the profile screen that Home's avatar opens. A new nickname is saved to the account, a
 * camera photo is uploaded as the avatar, and Home shows both. A second test covers the nickname
 * length rules and a save made after the session has ended. Cloud effects are checked by polling,
 * since uploads and requests finish off the test thread.
 */
package com.branoro.ai.aircondition.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.aircondition.R;
import com.branoro.msmartsdk.Sdk;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.stubs.StandIns;
import com.example.mideatest.network.Content;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AboutMeActivityTest {

	@Test
	public void newNameAndPictureShowOnHome() throws Exception {
		StandIns standIns = StandIns.start();
		try {
			HomeActivity home = DeviceJobs.signIn(standIns);
			home.findViewById(R.id.Host).performClick();
			final AboutMeActivity activity = DeviceJobs.next(home, AboutMeActivity.class);
			((EditText) activity.findViewById(R.id.et_nicheng)).setText("Annie");
			save(activity, activity.getString(R.string.UpdateSuccess));
			Sdk sdk = new Sdk();
			// Reads the account back through the SDK, so the check rests on the cloud and not on
			// the screen.
			MSmartSDK.getInstance().getUserManager().searchUserByAccount(DeviceJobs.MAIL, sdk);
			assertEquals("Annie", ((Map<?, ?>) sdk.await()).get("userNickName"));

			// a photo from the camera
			File photo = new File(Environment.getExternalStorageDirectory(), "midea/takePhoto.jpg");
			photo.getParentFile().mkdirs();
			// Puts a small JPEG where the activity reads its camera picture, since no camera runs
			// under Robolectric.
			try (FileOutputStream out = new FileOutputStream(photo)) {
				Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			activity.findViewById(R.id.userIcon).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.Take_picture).performClick();
			// Answers the camera intent with RESULT_OK and no data, so the activity has to take
			// the picture from that file.
			shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
			// A non-empty picture URL shows that the upload finished and the profile was updated.
			DeviceJobs.await(30, () -> !Content.userinfo.getProfilePicUrl().isEmpty());

			activity.findViewById(R.id.layout_top_left).performClick();
			final HomeActivity again = DeviceJobs.next(activity, HomeActivity.class);
			final ImageView host = (ImageView) again.findViewById(R.id.Host);
			// the picture Home fetched from the stand-in
			DeviceJobs.await(30, () -> shadowOf(((BitmapDrawable) host.getDrawable()).getBitmap()).getDescription()
					.contains("midea/test2.jpg"));
			assertEquals("Annie", ((TextView) again.findViewById(com.branoro.R.id.username)).getText().toString());
		} finally {
			DeviceJobs.stop(standIns);
		}
	}

	@Test
	public void nameRulesAndExpiredSession() throws Exception {
		StandIns standIns = StandIns.start();
		try {
			HomeActivity home = DeviceJobs.signIn(standIns);
			home.findViewById(R.id.Host).performClick();
			AboutMeActivity activity = DeviceJobs.next(home, AboutMeActivity.class);
			EditText name = (EditText) activity.findViewById(R.id.et_nicheng);
			name.setText("");
			save(activity, activity.getString(R.string.Pleaseinputfullname));
			// 21 letters, one more than the 20 allowed.
			name.setText("abcdefghijklmnopqrstu");
			save(activity, activity.getString(R.string.Usernamecantexceed20characters));

			Sdk sdk = new Sdk();
			// Ending the session first makes the next save fail with the session-expired message.
			MSmartSDK.getInstance().getUserManager().logout(sdk);
			assertEquals("ok", sdk.await());
			name.setText("Annie");
			save(activity, activity.getString(R.string.The_request_is_over_time_Please_Login));
		} finally {
			DeviceJobs.stop(standIns);
		}
	}

	private static void save(AboutMeActivity activity, final String toast) throws Exception {
		// Clearing earlier toasts first stops an identical older toast from satisfying the wait.
		ShadowToast.reset();
		activity.findViewById(R.id.layout_top_right_text).performClick();
		DeviceJobs.await(30, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}
}
