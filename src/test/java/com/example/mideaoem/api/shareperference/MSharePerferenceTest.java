/*
 * Checks the capability cache. MSharePerference hands out one instance whether it is given the
 * application or its context, and XPGApplianceApi's setFunctions, getFunctions and
 * clearFunctionsRecord keep a CmdB5 as a single entry under the appliance id.
 */
package com.example.mideaoem.api.shareperference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.example.mideaoem.api.XPGApplianceApi;
import com.example.mideaoem.api.security.SecurityBuilder;
import com.example.mideaoem.model.ApplianceInfo;
import com.example.mideaoem.model.CmdB5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MSharePerferenceTest {
	@Test
	public void capabilityCacheRoundTripsTheObjectThroughOneEntry() {
		MSharePerference store = MSharePerference.getInstance(RuntimeEnvironment.getApplication());
		assertSame(store, MSharePerference.getInstance(RuntimeEnvironment.getApplication().getApplicationContext()));
		XPGApplianceApi api = XPGApplianceApi.getInstance(SecurityBuilder.getInstance());
		ApplianceInfo info = new ApplianceInfo();
		info.setApplianceId("1099511627776");
		// With nothing stored, getFunctions gives null and the raw entry reads as an empty string.
		assertNull(api.getFunctions(info, store));
		assertTrue(store.get(info.getApplianceId()).isEmpty());

		CmdB5 set = api.setFunctions(info, 2, store);
		CmdB5 read = api.getFunctions(info, store);
		// The read builds a new CmdB5 from the entry, so it matches the stored bean in toString
		// and hotcold but is a different object.
		assertNotSame(set, read);
		assertEquals(2, read.hotcold);
		assertEquals(set.toString(), read.toString());
		// BusinessApi tests the entry with get() and reads it with getObject().
		assertFalse(store.get(info.getApplianceId()).isEmpty());

		// Capability JSON cached as text (dehumidifier/humidifier) is no object.
		store.update("1099511627776dh", "{\"MotorType\":3}");
		assertEquals("{\"MotorType\":3}", store.get("1099511627776dh"));
		assertNull(store.getObject("1099511627776dh"));

		// Clearing leaves no object behind and an empty string as the entry, the same as if
		// nothing had ever been stored.
		api.clearFunctionsRecord(info, store);
		assertNull(store.getObject(info.getApplianceId()));
		assertEquals("", store.get(info.getApplianceId()));
	}
}
