/*
 * Builds reply frames with FactoryDataBody, wraps each in the map the SDK passes to
 * UICallback.onSuccess, and reads what onUISuccess receives once the main looper has run. reply
 * sets the protocol, copies a bean into the body and serializes it. dispatch adds a device id and
 * a message id and returns the object that was delivered. FactoryDataBody's protocol and
 * BusinessApi's cached status are static, so earlier replies in the first test affect the later
 * checks. The second test checks that BusinessApi.setFunctions builds a CmdB5 from the protocol
 * and the unit type.
 */
package com.branoro.api.command;

import static org.junit.Assert.*;

import android.os.Looper;

import com.branoro.api.BusinessApi;
import com.branoro.api.UICallback;
import com.branoro.msmartsdk.common.exception.Code;
import com.example.mideaoem.api.shareperference.MSharePerference;
import com.example.mideaoem.data.DeviceStatus;
import com.example.mideaoem.data.FactoryDataBody;
import com.example.mideaoem.data.dehumidificator.DeHumidification;
import com.example.mideaoem.data.humidification.Humidification;
import com.example.mideaoem.model.ApplianceInfo;
import com.example.mideaoem.model.CmdB5;
import com.example.mideaoem.model.HumiFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.HashMap;
import java.util.Map;

/** Replies built by the codec, as the SDK hands them to UICallback, and what reaches the screens. */
@RunWith(RobolectricTestRunner.class)
public class ReplyDispatchTest {

	private Object dispatch(byte[] frame) {
		// Starts as "none" so that a test can tell a missing delivery apart from a delivered null.
		final Object[] got = { "none" };
		UICallback cb = new UICallback() {
			@Override
			public void onUISuccess(Object object) {
				got[0] = object;
			}

			@Override
			public void onUIFailure(Map<String, Object> map) {
			}
		};
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Code.BUNDLE_KEY_DATA, frame);
		map.put(Code.BUNDLE_KEY_DEVICE_ID, "77");
		map.put(Code.BUNDLE_KEY_MESSAGE_ID, (short) 9);
		cb.onSuccess(map);
		// onSuccess runs on the test thread, but onUISuccess is reached only after the main looper
		// is idled, so the idle must come before got is read.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return got[0];
	}

	private static byte[] reply(FactoryDataBody body, byte protocol, Object bean) {
		// The protocol is set before the bean so that the frame is serialized with that protocol
		// byte.
		body.updateProtocol(protocol);
		body.setDataBodyStatus((com.example.mideaoem.bean.DeviceBean) bean);
		return body.toBytes();
	}

	@Test
	public void eachReplyTypeReachesTheCallerAsItsBean() {
		DeviceStatus ac = new DeviceStatus();
		ac.setTemperature = 19;
		ac.mode = 4;
		// The protocol byte 3 in the frame is read back into the status, into FactoryDataBody's
		// static protocol, and into the status that BusinessApi caches.
		DeviceStatus st = (DeviceStatus) dispatch(reply(FactoryDataBody.cmdResponse((byte) 0xAC, 2), (byte) 3, ac));
		assertEquals(19, st.setTemperature);
		assertEquals(3, st.protocol);
		assertEquals(3, FactoryDataBody.getProtocol());
		assertEquals(4, BusinessApi.getDeviceStatus().mode);
		// Passing 0 instead of 2 as cmdResponse's second argument still decodes to the same
		// temperature.
		assertEquals(19, ((DeviceStatus) dispatch(reply(FactoryDataBody.cmdResponse((byte) 0xAC, 0), (byte) 3, ac))).setTemperature);

		DeHumidification dh = new DeHumidification();
		dh.humidity = 66;
		assertEquals(66, ((DeHumidification) dispatch(reply(FactoryDataBody.cmdResponse((byte) 0xA1, 2), (byte) 0, dh))).humidity);
		assertEquals(3, FactoryDataBody.getProtocol()); // 0xC8 leaves the protocol
		Humidification h = new Humidification();
		h.isDisplay = true;
		assertTrue(((Humidification) dispatch(reply(FactoryDataBody.cmdResponse((byte) 0xFD, 2), (byte) 3, h))).isDisplay);

		C1Status c1 = new C1Status();
		c1.power = 4200;
		// The C1, B0 and B1 request bodies each come back as their own status class. A B0Status
		// bean serialized into a B1 body is still delivered as a B1Status with its flag set.
		assertEquals(4200, ((C1Status) dispatch(reply(FactoryDataBody.cmdC1Request(), (byte) 3, c1))).power);
		B0Status b0 = new B0Status();
		b0.hasNoWindFeel = true;
		assertTrue(((B0Status) dispatch(reply(FactoryDataBody.createQueryB0Request(0), (byte) 3, b0))).hasNoWindFeel);
		assertTrue(((B1Status) dispatch(reply(FactoryDataBody.createQueryB1Request(), (byte) 3, b0))).hasNoWindFeel);

		HumiFunctions hf = new HumiFunctions();
		hf.MotorType = 5;
		HumiFunctions gotHf = (HumiFunctions) dispatch(reply(FactoryDataBody.createQueryB5Request((byte) 0xFD), (byte) 3, hf));
		assertEquals(5, gotHf.MotorType);
		// The device id and message id from the map are copied onto the delivered HumiFunctions,
		// here "77" and 9.
		assertEquals("77", gotHf.deviceId);
		assertEquals(9, gotHf.messageId);
		// A body created from 0x55 delivers null rather than leaving "none", which shows the
		// callback ran without a bean.
		assertNull(dispatch(FactoryDataBody.createFactoryDataBody(0x55).toBytes()));
	}

	/** BusinessApi.setFunctions on the CmdB5 rules: protocol 3, cool+fan unit; protocol 0 keeps the base set. */
	@Test
	public void manualUnitTypeFollowsProtocol() {
		MSharePerference store = MSharePerference.getInstance(RuntimeEnvironment.getApplication());
		ApplianceInfo info = new ApplianceInfo();
		info.setApplianceId("501");
		BusinessApi.getDeviceStatus(); // setFunctions logs the cached status
		// setFunctions reads FactoryDataBody's static protocol, so it is set before each call.
		// Protocol 3 with unit type 3 gives hotcold 3 with no heating and only the up-down fan.
		FactoryDataBody.setProtocol((byte) 3);
		CmdB5 f = BusinessApi.getInstance().setFunctions(info, 3, store);
		assertEquals(3, f.hotcold);
		assertFalse(f.hot);
		assertFalse(f.strongHot);
		assertTrue(f.updownFan);
		assertFalse(f.leftrightFan);
		// Protocol 0 with unit type 1 keeps the base set, which here includes heating and eightHot
		// but not the up-down fan.
		FactoryDataBody.setProtocol((byte) 0);
		f = BusinessApi.getInstance().setFunctions(info, 1, store);
		assertTrue(f.hot);
		assertFalse(f.updownFan);
		assertTrue(f.eightHot);
	}
}
