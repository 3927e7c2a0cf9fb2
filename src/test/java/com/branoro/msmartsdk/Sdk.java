package com.branoro.msmartsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.middleware.proxy.MSmartTransportManagerProxy;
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
		results.add(code);
	}

	/** Waits (main looper idling) until a result came, and returns it; null after 10 s. */
	public Object await() throws InterruptedException {
		for (int i = 0; i < 500; i++) {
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
		assertEquals("ok", r.await());
	}

	/** What a login started (transport, discovery) ends with the test, then the stand-ins stop. */
	public static void stop(StandIns standIns) {
		((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager()).release();
		BroadcastManager.getInstance().stopScan();
		standIns.stop();
	}
}
