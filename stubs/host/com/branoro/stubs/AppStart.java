package com.branoro.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branoro.ai.aircondition.activities.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command (README, "Start"): boots the app under Robolectric as Android does it —
 * MyApplication, then the launcher SignInActivity — with the stand-ins running on 127.0.0.1 and the
 * settings pointed at them, the phone's Wi-Fi on the router, and prints the texts the screen shows.
 * Not part of the test run (the pom's surefire excludes it); run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		StandIns standIns = StandIns.startWithAppliances();
		try {
			System.out.println("Cloud stand-in: " + standIns.cloud.getUrl());
			for (ApplianceStandIn appliance : standIns.appliances)
				System.out.println("Appliance stand-in: " + appliance.getSSID() + " SN " + appliance.getSN()
						+ " on 127.0.0.1:" + appliance.getTcpPort());
			ActivityController<SignInActivity> screen = Robolectric.buildActivity(SignInActivity.class).setup();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("== " + screen.get().getClass().getSimpleName() + " ==");
			for (String line : StandIns.screen(screen.get()))
				System.out.println(line);
		} finally {
			standIns.stop();
		}
	}
}
