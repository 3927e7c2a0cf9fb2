/*
 * Feeds push messages to the logged-in SDK's transport manager and checks which status codes or
 * data reports reach the registered listeners. Each push wraps a JSON string holding pushCode,
 * userId and response inside a message field. Before sending, push records the size of both lists,
 * so heard only looks at what arrived after that push. Listeners run on SDK threads, so the lists
 * are synchronized and the helpers sleep and idle the main looper between checks. Devices are
 * bound through the device manager, and the Sdk result holder awaits each call.
 */
package com.branoro.msmartsdk.middleware.push.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branoro.msmartsdk.Sdk;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.SecurityUtils;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;
import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;
import com.branoro.msmartsdk.openapi.transport.MSmartTransportManager;
import com.branoro.stubs.ApplianceStandIn;
import com.branoro.stubs.StandIns;
import com.example.mideaoem.data.FactoryDataBody;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MSmartUserPushManagerImplTest {
	private StandIns standIns;
	private MSmartTransportManager transport;
	// the listeners are called on the SDK's threads
	private final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());
	private final List<byte[]> reports = Collections.synchronizedList(new ArrayList<byte[]>());
	/**
	 * Sizes of codes and reports just before the latest push; push sets them and heard reads them.
	 */
	private int codesBefore, reportsBefore;
	private String userId;

	@Before
	public void setUp() throws Exception {
		standIns = StandIns.start();
		standIns.cloud.addAccount("owner@example.com", "secret1", "Owner");
		Sdk.login("owner@example.com", "secret1");
		userId = MSmartSDK.getInstance().getUserManager().getUserId();
		transport = MSmartSDK.getInstance().getTransportManager();
	}

	@After
	public void tearDown() {
		Sdk.stop(standIns);
	}

	private boolean push(int code, String user, Object... response) throws Exception {
		JSONObject body = new JSONObject();
		// response is read as key/value pairs: even indexes are keys cast to String, and odd
		// indexes are their values.
		for (int i = 0; i < response.length; i += 2)
			body.put((String) response[i], response[i + 1]);
		String message = new JSONObject().put("pushCode", code).put("userId", user).put("response", body).toString();
		codesBefore = codes.size();
		reportsBefore = reports.size();
		boolean handled = transport.handlePushMessage(new JSONObject().put("message", message).toString());
		// Twenty rounds of a 20 ms sleep plus an idle give the push's work at least 400 ms before
		// handled is returned.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return handled;
	}

	/** Waits until the status listener heard this code after the last push (0: the data listener got a report). */
	private void heard(int code) throws Exception {
		// Up to 3000 rounds of 20 ms, about a minute, before failing.
		for (int i = 0; i < 3000; i++) {
			// subList and contains are not atomic on a synchronized list, so the list's own lock
			// is held around the whole check.
			synchronized (codes) {
				// With code 0 any new report counts. Otherwise the code must be among the entries
				// added since the push; for example, with codesBefore at 3, a 6001 at index 3 or
				// later matches.
				if (code == 0 ? reports.size() > reportsBefore : codes.subList(codesBefore, codes.size()).contains(code))
					return;
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		fail("no " + code + " in " + codes);
	}

	@SuppressWarnings("unchecked")
	private String bind(String sn, String type) throws Exception {
		Sdk r = new Sdk();
		// r collects each asynchronous result; await returns the value the call completed with,
		// "ok" here, or its error code.
		MSmartSDK.getInstance().getDeviceManager().bindUserDeviceBySn(sn, "Room", type, r);
		assertEquals("ok", r.await());
		MSmartSDK.getInstance().getDeviceManager().getAllDeviceList(r);
		// The device id for the SN is read from the full list; the method returns null if the SN
		// is not there.
		for (Map<String, Object> d : (List<Map<String, Object>>) r.await())
			if (sn.equals(d.get("SN")))
				return (String) d.get("deviceID");
		return null;
	}

	/** Each push the SDK handles reaches the status listener (or the data listener, for a status report). */
	@Test
	public void everyPushCodeReachesTheListeners() throws Exception {
		// reached through the cloud only, so no LAN link changes the online state
		ApplianceStandIn ac = new ApplianceStandIn(FactoryDataBody.TYPE_AC, StandIns.AC_SN);
		// The cloud answers frames for this SN through ac::answer, the same object used below to
		// build the expected frame.
		standIns.cloud.setAppliance(StandIns.AC_SN, FactoryDataBody.TYPE_AC, ac::answer);
		String acId = bind(StandIns.AC_SN, "0xAC");
		bind(StandIns.DEHUMIDIFIER_SN, "0xA1");
		transport.registerSDKUpdateListener(new MSmartStatusNotifyListener() {
			@Override
			public void onNotify(int code, Map<String, Object> data) {
				codes.add(code);
			}
		});
		transport.registerDataResponseListener(new MSmartTransportDataListener() {
			@Override
			public void onSuccess(Map<String, Object> result) {
				reports.add((byte[]) result.get(Code.BUNDLE_KEY_DATA));
			}

			@Override
			public void onFailure(Map<String, Object> result) {
			}
		});

		byte[] frame = ac.answer(FactoryDataBody.queryRequest(FactoryDataBody.TYPE_AC).toBytes());
		// The answer frame is wrapped by getLanEncrypt for this device id, then sent as decimal
		// text in the msg field of a 6001 push.
		byte[] lan = new SecurityUtils().getLanEncrypt(acId, (short) 0x44, (short) 9, frame);
		assertTrue(push(6001, userId, "applianceId", acId, "msg", Util.bytesToDecString(lan), "timestamp", "100"));
		heard(0);
		// Byte 10 of the report equals 0xC0, the same byte the frame carries, so the listener
		// receives the frame's content.
		assertEquals((byte) 0xC0, reports.get(0)[10]);
		// Pushes 6003 and 6002 are heard as statuses 6001 and 6000, each the latest code at that
		// point.
		push(6003, userId, "applianceId", acId, "pushMessage", "offline");
		heard(6001);
		assertEquals(6001, (int) codes.get(codes.size() - 1));
		push(6002, userId, "applianceId", acId, "pushMessage", "online");
		heard(6000);
		assertEquals(6000, (int) codes.get(codes.size() - 1));
		// Cleared so that the final comparison holds only codes from here on.
		codes.clear();
		push(6014, userId, "applianceId", acId);
		heard(6107);
		push(6018, userId, "applianceId", acId);
		heard(6111);
		// the owner accepted this user's request: the device is theirs to use now
		push(6015, userId, "accept", true, "loginAccount", "owner@example.com", "userId", 100009L, "applianceType", "0xFD",
				"modelNumber", "", "SN", StandIns.HUMIDIFIER_SN, "applianceId", "10000000000099", "applianceName", "Shared",
				"onlineStatus", false, "applianceDes", "");
		// The acceptance with these device fields is heard as 6108, and afterwards the configured
		// list holds the shared SN.
		heard(6108);
		Sdk r = new Sdk();
		MSmartSDK.getInstance().getDeviceManager().getConfiguredDeviceList(r);
		assertTrue(r.await().toString().contains(StandIns.HUMIDIFIER_SN));
		push(6019, userId, "accept", false);
		heard(6112);
		push(6013, userId, "userId", "100009", "SN", StandIns.AC_SN);
		heard(6113);
		push(6020, userId, "userId", "100009", "SN", StandIns.DEHUMIDIFIER_SN);
		heard(6114);
		push(6004, userId, "applianceId", acId, "newUserId", "100009");
		heard(6004);
		// Online and offline codes come and go with device state, so they are dropped before the
		// order is compared.
		codes.removeAll(Arrays.asList(6000, 6001)); // online changes as devices go
		assertEquals("[6107, 6111, 6108, 6112, 6113, 6114, 6004]", codes.toString());

		// logged in elsewhere: the server no longer knows this session
		SharedPreferencesUtils.setParam(MSmartSDK.getInstance().getAppContext(), Const.SP_KEY_SESSION_ID, "ended-elsewhere");
		// With a session id the cloud does not know, the 6000 push ends in status 6002 and the
		// stored session becomes empty.
		push(6000, userId);
		heard(6002);
		assertEquals(6002, (int) codes.get(codes.size() - 1));
		// The default "x" tells a missing key apart from an empty stored value.
		assertEquals("", SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(), Const.SP_KEY_SESSION_ID, "x"));
	}

	/** Not for this user, unreadable, or about an unknown device: nothing happens. */
	@Test
	public void pushesThatAreNotForThisUserOrDevice() throws Exception {
		transport.registerSDKUpdateListener(new MSmartStatusNotifyListener() {
			@Override
			public void onNotify(int code, Map<String, Object> data) {
				codes.add(code);
			}
		});
		// A push for another user id is not handled.
		assertFalse(push(6002, "999"));
		// A message that is not JSON is not handled.
		assertFalse(transport.handlePushMessage("{\"message\":\"not json\"}"));
		// A 6013 about an unknown SN still counts as handled.
		assertTrue(push(6013, userId, "userId", "100009", "SN", "UNKNOWN-SN"));
		// Exactly two 6007 notifications come out of these three pushes.
		assertEquals("[6007, 6007]", codes.toString());
	}
}
