/*
 * The start command (README, "Start"): boots the app under Robolectric as Android does it —
 * MyApplication, then the launcher SignInActivity — with the stand-ins running on 127.0.0.1 and the
 * settings pointed at them, the phone's Wi-Fi on the router, and prints the texts the screen shows; then
 * acts on the screens as -Dsteps says (README). Not part of the test run (the pom's surefire excludes it).
 */
package com.branoro.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.ai.aircondition.activities.SignInActivity;
import com.branoro.msmartsdk.common.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ApplianceWifi.PhoneWifi.class)
public class AppStart {
	private final Deque<ActivityController<?>> screens = new ArrayDeque<ActivityController<?>>();
	private Toast toast;

	@Test
	public void start() throws Exception {
		StandIns standIns = StandIns.startWithAppliances();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		try {
			System.out.println("Cloud stand-in: " + standIns.cloud.getUrl());
			for (ApplianceStandIn appliance : standIns.appliances)
				System.out.println("Appliance stand-in: " + appliance.getSSID() + " SN " + appliance.getSN()
						+ " QR " + appliance.getQRText() + " on 127.0.0.1:" + appliance.getTcpPort());
			String[] account = System.getProperty("account", "").split(":", 2);
			List<String> unbound = Arrays.asList(System.getProperty("unbound", "").trim().split("\\s*,\\s*"));
			if (account.length == 2) {
				standIns.cloud.addAccount(account[0], account[1], account[0].split("@")[0]);
				for (ApplianceStandIn appliance : standIns.appliances) {
					String name = String.format("0x%02X", appliance.getType());
					if (unbound.contains(name))
						System.out.println(name + " left unbound, in its hotspot mode");
					else
						appliance.setConfigured(Util.decToHexString(standIns.cloud.bindAppliance(account[0], appliance.getSN(),
								name)), ApplianceWifi.ROUTER_SSID);
				}
				System.out.println("Account " + account[0] + ", the appliances bound to it");
			}
			open(Robolectric.buildActivity(SignInActivity.class).setup());
			for (String step : System.getProperty("steps", "").split(";"))
				try {
					if (!step.trim().isEmpty() && !screens.isEmpty())
						act(step.trim());
				} catch (IllegalArgumentException e) {
					System.out.println("(" + e.getMessage() + ")");
				}
		} finally {
			standIns.stop();
		}
	}

	/** One step (README): <id name>=<text>, click <id name or text>, touch <id name> <points>, back, wait <seconds>, show. */
	private void act(String step) throws Exception {
		System.out.println("> " + step);
		String[] w = step.split("\\s+", 2);
		if (w[0].equals("click")) {
			View v = find(w[1]);
			while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView))
				v = (View) v.getParent();
			if (v.isClickable() || !(v.getParent() instanceof AdapterView)) {
				v.performClick();
			} else { // a list row
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int row = list.getPositionForView(v);
				list.performItemClick(v, row, list.getItemIdAtPosition(row));
			}
		} else if (w[0].equals("touch")) { // touch <id> <x>,<y> [<x>,<y>]: pressed at the first point, let go at the last
			String[] p = w[1].split("[\\s,]+");
			View v = find(p[0]);
			float x = v.getWidth() / 2f, y = v.getHeight() / 2f; // points in px from the view's centre
			int last = p.length - 2;
			long t = SystemClock.uptimeMillis();
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x + Float.parseFloat(p[1]), y + Float.parseFloat(p[2]), 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + Float.parseFloat(p[last]), y + Float.parseFloat(p[last + 1]), 0));
		} else if (w[0].equals("back")) {
			screens.peek().get().onBackPressed();
		} else if (w[0].equals("wait")) { // the main looper runs, its clock in step with real time
			long end = System.currentTimeMillis() + (long) (Double.parseDouble(w[1]) * 1000);
			while (System.currentTimeMillis() < end && !screens.isEmpty()) {
				Thread.sleep(20);
				// Robolectric's paused main looper runs posted work and moves its clock only when
				// it is idled, unlike Android's looper, which runs by itself. This loop therefore
				// idles it 20 ms at a time beside a real 20 ms sleep.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				follow();
			}
		} else if (w[0].equals("show")) {
			show();
		} else if (step.contains("=")) {
			((EditText) find(step.substring(0, step.indexOf('=')).trim())).setText(step.substring(step.indexOf('=') + 1).trim());
		} else {
			throw new IllegalArgumentException("unknown step: " + step);
		}
		shadowOf(Looper.getMainLooper()).idle();
		follow();
	}

	/** Prints a new toast; follows a started screen, or a finished one back to the screen below. */
	private void follow() throws Exception {
		if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toast)
			System.out.println("(toast) " + ShadowToast.getTextOfLatestToast());
		toast = ShadowToast.getLatestToast();
		// Robolectric only records a started activity's intent, where Android would launch it, so
		// follow builds each recorded screen itself. An intent without a component is passed over
		// here, unlike Android, which resolves it.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next != null && next.getComponent() != null) {
			Class<?> screen = Class.forName(next.getComponent().getClassName());
			open(Robolectric.buildActivity(screen.asSubclass(Activity.class), next).setup());
		} else if (!screens.isEmpty() && screens.peek().get().isFinishing()) {
			screens.pop().pause().stop().destroy();
			if (screens.isEmpty()) {
				System.out.println("(app closed)");
			} else {
				screens.peek().restart().resume();
				show();
			}
		}
	}

	private void open(ActivityController<?> screen) {
		shadowOf(Looper.getMainLooper()).idle();
		// The back stack is this deque alone: a new screen is always pushed, so intent flags that
		// clear or reorder Android's task are not applied here.
		ActivityController<?> below = screens.poll();
		if (below != null && below.get().isFinishing())
			below.pause().stop().destroy();
		else if (below != null)
			screens.push(below.pause().stop());
		screens.push(screen);
		show();
	}

	/** The screen's texts (StandIns.screen), then those of a dialog shown on it. */
	private void show() {
		System.out.println("== " + screens.peek().get().getClass().getSimpleName() + " ==");
		for (String line : StandIns.screen(screens.peek().get()))
			System.out.println(line);
		System.out.print(dialog() != null ? "-- dialog --\n" : "");
		for (View v : views(dialog(), new ArrayList<View>()))
			if (v instanceof TextView && ((TextView) v).getText().length() > 0)
				System.out.println(((TextView) v).getText());
	}

	/** The view of this id name, or showing this text, on a dialog shown or else on the screen. */
	private View find(String name) {
		Activity a = screens.peek().get();
		int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
		for (View v : views(a.getWindow().getDecorView(), views(dialog(), new ArrayList<View>())))
			if (v.getId() == id && id != 0
					|| v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(name))
				return v;
		throw new IllegalArgumentException("no view " + name + " on " + a.getClass().getSimpleName());
	}

	private static View dialog() {
		boolean shown = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
		return shown ? ShadowDialog.getLatestDialog().getWindow().getDecorView() : null;
	}

	private static List<View> views(View v, List<View> out) {
		if (v != null && v.isShown()) {
			out.add(v);
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
				views(((ViewGroup) v).getChildAt(i), out);
		}
		return out;
	}
}
