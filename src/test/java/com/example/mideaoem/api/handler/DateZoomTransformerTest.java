/*
 * Checks DateZoomTransformer's HH:mm conversion between the JVM default zone and the server's
 * zone, once inside JsonParser's appointment request and once directly; each test sets the default
 * zone, and restore puts the saved one back.
 */
package com.example.mideaoem.api.handler;

import static org.junit.Assert.assertEquals;

import com.example.mideaoem.api.JsonParser;
import com.example.mideaoem.model.DeviceAppoint;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.TimeZone;

public class DateZoomTransformerTest {
	private final TimeZone saved = TimeZone.getDefault();

	@After
	public void restore() {
		TimeZone.setDefault(saved);
	}

	@Test
	public void appointmentTimeGoesToServerZoneAndBackAcrossMidnight() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
		DeviceAppoint appoint = new DeviceAppoint();
		appoint.setApplianceId("1099511627776");
		appoint.setTime("01:15");
		appoint.setSwitcher(true);
		appoint.setWeek("135");
		String body = JsonParser.getInstance().addApplianceAppointRequest(appoint, DateZoomTransformer.getInstance());
		JSONObject json = new JSONObject(body);
		// At GMT+05:30, 01:15 less 5 h 30 min is 19:45 of the day before. Below, at GMT-08:00,
		// 12:00 less 8 h gives 04:00 and 15:30 plus 8 h gives 23:30, and every pair fits a server
		// zone with offset zero.
		assertEquals("19:45", json.getString("time"));
		assertEquals(2, json.getInt("switcher"));
		assertEquals(1, json.getInt("repeat"));
		// FunctionActivity shows the server's time through toLocal.
		assertEquals("01:15", DateZoomTransformer.getInstance().toLocal(json.getString("time")));

		TimeZone.setDefault(TimeZone.getTimeZone("GMT-08:00"));
		assertEquals("04:00", DateZoomTransformer.getInstance().toLocal("12:00"));
		assertEquals("23:30", DateZoomTransformer.getInstance().toServer("15:30"));
	}
}
