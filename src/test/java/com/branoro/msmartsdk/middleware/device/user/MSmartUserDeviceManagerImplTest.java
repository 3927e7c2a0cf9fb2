/*
 * Checks unbinding of a device that exists only in the local database. The user id goes into
 * preferences and a device row is inserted for that user. The device manager proxy is then
 * initialised, and unbindUserDevice is called twice. Results go into a list, 0 for success and the
 * error code otherwise, and await polls that list while idling the main looper.
 */
package com.branoro.msmartsdk.middleware.device.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.middleware.proxy.MSmartDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MSmartUserDeviceManagerImplTest {

	private final List<Integer> results = new ArrayList<Integer>();

	private final MSmartListener listener = new MSmartListener() {
		@Override
		public void onComplete() {
			results.add(0);
		}

		@Override
		public void onError(int code, String msg) {
			results.add(code);
		}
	};

	private void await(int count) throws InterruptedException {
		// Gives up after 3000 rounds of 20 ms, about 60 s, and leaves the assertions to report the
		// shortfall.
		for (int i = 0; i < 3000 && results.size() < count; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Deleting a device the user never bound on the server removes it locally; an unknown id answers 4063. */
	@Test
	public void unbindRemovesALocalDeviceAndRejectsAnUnknownOne() throws Exception {
		MSmartSDK sdk = MSmartSDK.getInstance();
		SharedPreferencesUtils.setParam(sdk.getAppContext(), Const.SP_KEY_USER_ID, 5L);
		DataDevice device = new DataDevice();
		device.setSN("SN-1");
		device.setDeviceId("1001");
		// The row belongs to user 5, the same id just stored.
		DBManager.getInstance().getUserDeviceDB().insertDevice(5L, device.getDeviceEntity(), null);
		MSmartDeviceManagerProxy manager = (MSmartDeviceManagerProxy) sdk.getDeviceManager();
		manager.initialize();

		manager.unbindUserDevice("1001", listener);
		await(1);
		manager.unbindUserDevice("1001", listener);
		await(2);
		// The first call succeeds; the second finds no device with that id and gets 4063.
		assertEquals("[0, 4063]", results.toString());
		// The local list is empty after the first unbind.
		assertTrue(MSmartUserDeviceManagerImpl.queryUserDevices().isEmpty());
	}
}
