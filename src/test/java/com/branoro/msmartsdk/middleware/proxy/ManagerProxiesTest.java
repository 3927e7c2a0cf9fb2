/*
 * Exercises the manager proxies directly, with no cloud or appliance set up. The transport proxy
 * is taken through release, initialize, create and release again. Before create it answers the
 * relay with 1001 and does not handle pushes. After create, a listener it was given still hears
 * statuses after release and initialize, and it handles a push addressed to the stored user id.
 * The family and coupon proxies are checked to answer 1001 once initialized.
 */
package com.branoro.msmartsdk.middleware.proxy;

import static org.junit.Assert.*;

import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManagerProxiesTest {

	/**
	 * Codes reported to the listeners, in call order; 0 stands for a completed call.
	 */
	private final List<Integer> codes = new ArrayList<Integer>();

	private final MSmartMapListener mapListener = new MSmartMapListener() {
		@Override
		public void onComplete(Map<String, Object> result) {
			codes.add(0);
		}

		@Override
		public void onError(int code, String msg) {
			codes.add(code);
		}
	};

	/** Login releases, creates, and family switching releases then initialises the same delegate. */
	@Test
	public void transportProxyLifecycle() {
		MSmartTransportManagerProxy proxy = new MSmartTransportManagerProxy();
		// release before any create is accepted; initialize without create leaves the proxy
		// answering with an error.
		proxy.release();
		proxy.initialize();
		// notifyStatus with no registered listener must not throw.
		proxy.notifyStatus(6000, new HashMap<String, Object>());
		proxy.sendDataMessageAppToBase("1", "{}", "{}", mapListener);
		assertFalse(proxy.handlePushMessage("{}"));
		// Only the relay reports here, so the first entry is its 1001.
		assertEquals(1001, (int) codes.get(0));

		// as login does before create()
		WifiConnectivityManager.create(MSmartSDK.getInstance().getAppContext());
		new MSmartDeviceManagerProxy().initialize();
		proxy.create();
		final List<Integer> notified = new ArrayList<Integer>();
		proxy.registerSDKUpdateListener(new MSmartStatusNotifyListener() {
			@Override
			public void onNotify(int code, Map<String, Object> data) {
				notified.add(code);
			}
		});
		// The listener registered after create is still called after release and initialize, so
		// the registration survives that cycle.
		proxy.release();
		proxy.initialize();
		proxy.notifyStatus(6006, new HashMap<String, Object>());
		assertEquals(6006, (int) notified.get(0));

		// the push proxy made its own delegate: a report for the logged-in user is handled
		SharedPreferencesUtils.setParam(MSmartSDK.getInstance().getAppContext(), Const.SP_KEY_USER_ID, 7L);
		// The message field is itself a JSON string holding pushCode, userId and response, hence
		// the doubled escapes.
		assertTrue(proxy.handlePushMessage("{\"message\":\"{\\\"pushCode\\\":6001,\\\"userId\\\":\\\"7\\\",\\\"response\\\":{}}\"}"));
		proxy.release();
	}

	/** In the user build the family and coupon managers answer 1001. */
	@Test
	public void familyAndCouponProxiesInTheUserBuild() {
		MSmartFamilyManagerProxy family = new MSmartFamilyManagerProxy();
		family.initialize();
		family.getFamilyList(new MSmartListListener() {
			@Override
			public void onComplete(List<Map<String, Object>> list) {
				codes.add(0);
			}

			@Override
			public void onError(int code, String msg) {
				codes.add(code);
			}
		});
		MSmartCouponManagerProxy coupon = new MSmartCouponManagerProxy();
		coupon.initialize();
		coupon.getCouponInfo(mapListener);
		// Both listeners write into the shared list, so the family call's code comes first and the
		// coupon's second.
		assertEquals("[1001, 1001]", codes.toString());
	}
}
