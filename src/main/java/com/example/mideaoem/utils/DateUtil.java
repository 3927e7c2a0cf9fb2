/*
 * Counts the days in a month given as year-month-day text. The day part is ignored, and the month
 * is shifted to Calendar's zero-based index after clear() drops the current time.
 */
package com.example.mideaoem.utils;

import java.util.Calendar;

public class DateUtil {
	/** Number of days in the month of a "yyyy-M-d" date. */
	public static int getDayOfMonth(String date) {
		String[] parts = date.split("-");
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
