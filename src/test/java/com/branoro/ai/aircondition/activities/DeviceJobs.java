/*
 * Shared helpers for the Home tests. They start the StandIns with one owner account, sign in
 * through SignInActivity, follow an activity to the one it starts, and wait while driving the main
 * looper. await moves the looper clock forward by the same 20 ms it sleeps, so delayed posts such
 * as Home's periodic refresh fall due in step with real time. next consumes the started intent,
 * while signIn only peeks at it, so next can still take it.
 */
package com.branoro.ai.aircondition.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.branoro.aircondition.R;
import com.branoro.stubs.StandIns;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

/** What the device job tests share: signing in through the screens, following a screen to the next, waiting. */
final class DeviceJobs {
	static final String MAIL = "owner@example.com", PASSWORD = "secret1";

	private DeviceJobs() {
	}

	/**
	 * Keeps the main looper running, its clock in step with real time, until the condition holds; fails
	 * after the given seconds, at least a minute (a loaded machine is slow).
	 */
	static void await(int seconds, Callable<Boolean> condition) throws Exception {
		// The timeout is never below 60 s: await(20, ...) still waits up to a minute.
		long end = System.currentTimeMillis() + Math.max(seconds, 60) * 1000L;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			// Advancing the looper clock lets delayed posts fall due; running only the tasks
			// already due would never reach them.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** The screen this one started next, created and resumed (waits for it). */
	static <T extends Activity> T next(final Activity from, Class<T> screen) throws Exception {
		// A one-element array lets the lambda hand out the intent it consumed.
		final Intent[] started = new Intent[1];
		await(60, () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(screen, started[0]).setup().get();
	}

	/** The cloud stand-in with the owner's account. */
	static StandIns start() throws Exception {
		StandIns standIns = StandIns.start();
		standIns.cloud.addAccount(MAIL, PASSWORD, "Owner");
		return standIns;
	}

	/** Ends what the test started: the SDK's device channels and discovery (as logout does), then the stand-ins. */
	static void stop(StandIns standIns) {
		standIns.stop();
	}

	/** The owner's account at the cloud, signed in through SignInActivity: the Home screen that opens. */
	static HomeActivity signIn(StandIns standIns) throws Exception {
		standIns.cloud.addAccount(MAIL, PASSWORD, "Owner");
		return signIn();
	}

	/** The owner signed in through SignInActivity: the Home screen that opens. */
	static HomeActivity signIn() throws Exception {
		return signIn(() -> true);
	}

	/** As signIn(), with the Home screen created once it is started and the condition holds. */
	static HomeActivity signIn(Callable<Boolean> ready) throws Exception {
		SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
		((EditText) signIn.findViewById(R.id.login_text)).setText(MAIL);
		((EditText) signIn.findViewById(R.id.password_text)).setText(PASSWORD);
		signIn.findViewById(R.id.sign_in).performClick();
		// Peeking leaves the intent for next(). The extra condition lets a caller hold back
		// creating Home until other state is ready.
		await(60, () -> shadowOf(signIn).peekNextStartedActivity() != null && ready.call());
		return next(signIn, HomeActivity.class);
	}
}
