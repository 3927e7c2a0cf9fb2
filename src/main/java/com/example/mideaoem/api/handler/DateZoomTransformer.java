/*
 * Shifts HH:mm clock times by the current difference between the phone's time zone and UTC,
 * wrapping around midnight. The offset is taken at each call, so daylight saving applies as of
 * now, not as of the time being converted.
 */
package com.example.mideaoem.api.handler;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Converts "HH:mm" times between the server's time zone (UTC) and the phone's.
 */
public class DateZoomTransformer {
	private static final int DAY = 24 * 60;
	private static DateZoomTransformer instance;
	private final TimeZone server = TimeZone.getTimeZone("UTC");

	public static DateZoomTransformer getInstance() {
		if (instance == null)
			instance = new DateZoomTransformer();
		return instance;
	}

	/** Server time to local time. */
	public String toLocal(String serverTime) {
		return shift(serverTime, offsetMinutes());
	}

	/** Local time to server time. */
	public String toServer(String localTime) {
		return shift(localTime, -offsetMinutes());
	}

	private int offsetMinutes() {
		long now = System.currentTimeMillis();
		// For example, a phone at UTC+8 gives an offset of 480 minutes.
		return (TimeZone.getDefault().getOffset(now) - server.getOffset(now)) / 60000;
	}

	private String shift(String time, int minutes) {
		String[] parts = time.split(":");
		int total = Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim()) + minutes;
		// At UTC+8, toServer("07:30") gives 450 − 480 = −30, which wraps to 1410, that is 23:30.
		total = ((total % DAY) + DAY) % DAY;
		return String.format(Locale.US, "%02d:%02d", total / 60, total % 60);
	}
}
