/*
 * Checks under Robolectric that the SDK singleton is usable right after MyApplication starts: its
 * managers exist, the user manager reads a stored long id back as text, and the device manager
 * refuses a list request made without a login.
 */
package com.branoro.msmartsdk.openapi;

import static org.junit.Assert.*;

import com.branoro.MyApplication;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MSmartSDKTest {

	/** The app's start-up: every manager answers; accounts work at once, devices wait for login (1001). */
	@Test
	public void applicationStartsTheSdk() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		MSmartSDK sdk = MSmartSDK.getInstance();
		assertNotNull(sdk.getFamilyManager());
		assertNotNull(sdk.getTransportManager());
		assertNotNull(sdk.getPluginManager());
		assertNotNull(sdk.getServerManager());
		assertNotNull(sdk.getCouponManager());

		SharedPreferencesUtils.setParam(sdk.getAppContext(), Const.SP_KEY_USER_ID, 42L);
		assertEquals("42", sdk.getUserManager().getUserId());

		// The error has to arrive before getConfiguredDeviceList returns, because codes.get(0) is
		// read straight after the call; a callback on another thread would leave the list empty
		// and make that read throw.
		final List<Integer> codes = new ArrayList<Integer>();
		sdk.getDeviceManager().getConfiguredDeviceList(new MSmartListListener() {
			@Override
			public void onComplete(List<Map<String, Object>> list) {
				fail();
			}

			@Override
			public void onError(int code, String msg) {
				codes.add(code);
			}
		});
		assertEquals(1001, (int) codes.get(0));
	}
}
