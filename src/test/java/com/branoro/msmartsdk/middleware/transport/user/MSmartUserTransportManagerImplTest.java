/*
 * Runs a LAN status query without calling login. It builds by hand the state a login would leave:
 * the SDK initialised, a stored user id, the appliance's row in the device database, the Wi-Fi
 * manager, a discovery scan and then the transport proxy's create. The appliance is configured
 * with the hex form of DEVICE_ID and joined to the router. The query is sent again until a decoded
 * reply arrives. Transport, scan and appliances are released before any assertion, so a failed
 * check cannot skip the cleanup.
 */
package com.branoro.msmartsdk.middleware.transport.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.middleware.proxy.MSmartTransportManagerProxy;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;
import com.branoro.stubs.ApplianceStandIn;
import com.branoro.stubs.ApplianceWifi;
import com.branoro.stubs.StandIns;
import com.example.mideaoem.data.DeviceStatus;
import com.example.mideaoem.data.FactoryDataBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MSmartUserTransportManagerImplTest {
	/**
	 * Decimal device id; the appliance receives it in hex through Util.decToHexString, while the
	 * database row keeps it in decimal.
	 */
	private static final String DEVICE_ID = "17592186044417";

	/**
	 * The SDK finds the appliance by discovery and its reply to a status query comes back decoded, under the
	 * message id the send returned (the one its frame carries, so the device's ack can match it).
	 */
	@Test
	public void statusQueryReachesTheApplianceFoundByDiscovery() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StandIns standIns = StandIns.start();
		ApplianceStandIn ac = standIns.addAppliance(FactoryDataBody.TYPE_AC, StandIns.AC_SN);
		ac.setConfigured(Util.decToHexString(DEVICE_ID), ApplianceWifi.ROUTER_SSID);
		ApplianceWifi.connectToRouter(app, ac);
		MSmartSDK.getInstance().initSDKWithAppID(app, "1", "key", "src");
		// The same user id 7 is passed to insertDevice below for the device row.
		SharedPreferencesUtils.setParam(app, Const.SP_KEY_USER_ID, 7L);
		DataDevice device = new DataDevice();
		device.setSN(ac.getSN());
		device.setSSID(ac.getSSID());
		device.setType(FactoryDataBody.TYPE_AC);
		device.setDeviceId(DEVICE_ID);
		DBManager.getInstance().getUserDeviceDB().insertDevice(7L, device.getDeviceEntity(), 7L);

		// what a login starts (MSmartUserUserManagerImpl.initializeManagers)
		WifiConnectivityManager.create(app);
		BroadcastManager.getInstance().startScan();
		// Cast so that create can be called on the proxy.
		MSmartTransportManagerProxy transport = (MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager();
		transport.create();
		final AtomicReference<Map<String, Object>> reply = new AtomicReference<Map<String, Object>>();
		transport.registerDataResponseListener(new MSmartTransportDataListener() {
			@Override
			public void onSuccess(Map<String, Object> result) {
				reply.set(result);
			}

			@Override
			public void onFailure(Map<String, Object> result) {
			}
		});

		// offline until discovery has found it and the channel is up; then the query goes out
		byte[] query = FactoryDataBody.queryRequest(FactoryDataBody.TYPE_AC).toBytes();
		// Every message id the sends returned, so the reply's id can be looked up among them.
		List<Short> sent = new ArrayList<Short>();
		// 1200 rounds of 50 ms, about a minute. A new query goes out on every 10th round, about
		// every half second, until a reply is set.
		for (int i = 0; i < 1200 && reply.get() == null; i++) {
			// The ids are stored as Short, so the contains check below passes only if the reply
			// carries its message id as a Short too.
			if (i % 10 == 0) sent.add((short) MSmartSDK.getInstance().getTransportManager().sendDataMessage(DEVICE_ID, (short) 0, query, false));
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		transport.release();
		BroadcastManager.getInstance().stopScan();
		standIns.stop();

		assertNotNull(reply.get());
		assertTrue(sent.contains(reply.get().get(Code.BUNDLE_KEY_MESSAGE_ID)));
		byte[] data = (byte[]) reply.get().get(Code.BUNDLE_KEY_DATA);
		// Byte 10 of the reply frame must be 0xC0.
		assertEquals((byte) 0xC0, data[10]);
		DeviceStatus status = (DeviceStatus) FactoryDataBody.cmdResponse(0).toObject(data);
		// The decoded indoor temperature must be 28, and setTemperature must equal the appliance's
		// own status.
		assertEquals(28, status.indoorTemp);
		assertEquals(((DeviceStatus) ac.getStatus()).setTemperature, status.setTemperature);
	}
}
