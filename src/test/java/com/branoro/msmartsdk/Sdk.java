/*
 * Collects the outcome of any SDK call in one object that implements all three listener
 * interfaces, so a test passes the same instance whatever listener a call takes. Each callback
 * appends to results under the object's lock: "ok" for a plain completion, the map or list for
 * data, and the Integer code for an error. await takes those outcomes oldest first while idling
 * the main looper, which callbacks posted there need in order to run, and login chains the two for
 * a sign-in.
 */
package com.branoro.msmartsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.stubs.StandIns;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Test helper: one listener for every public call, waiting with the main looper running. */
public class Sdk implements MSmartListener, MSmartMapListener, MSmartListListener {
	/**
	 * Outcomes stay in arrival order and await removes index 0, so a second await returns the next
	 * outcome.
	 */
	public final List<Object> results = new ArrayList<Object>();

	public synchronized void onComplete() {
		results.add("ok");
	}

	public synchronized void onComplete(Map<String, Object> result) {
		results.add(result);
	}

	public synchronized void onComplete(List<Map<String, Object>> list) {
		results.add(list);
	}

	public synchronized void onError(int code, String msg) {
		// Only the code is kept and msg is dropped, so an error shows in results as an Integer.
		results.add(code);
	}

	/** Waits (main looper idling) until a result came, and returns it; null after 60 s (a loaded machine is slow). */
	public Object await() throws InterruptedException {
		// 3000 rounds of a 20 ms sleep give the 60 s bound. The lock is held only for the check,
		// so callback threads can add while this thread idles and sleeps.
		for (int i = 0; i < 3000; i++) {
			synchronized (this) {
				if (!results.isEmpty())
					return results.remove(0);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return null;
	}

	/** The full sign-in of the app (loginWithAccount) against the running cloud stand-in. */
	public static void login(String account, String password) throws InterruptedException {
		Sdk r = new Sdk();
		MSmartSDK.getInstance().getUserManager().loginWithAccount(account, password, r);
		// Passes only if the first outcome is the plain completion; an error code, or the null of
		// a timeout, fails the assertion.
		assertEquals("ok", r.await());
	}

	/** What a login started (transport, discovery) ends with the test, then the stand-ins stop. */
	public static void stop(StandIns standIns) {
		standIns.stop();
	}
}
