package com.fenbenex.util.manager;

import java.util.Calendar;

/**
 * 今天的年、月、日
 */
public class CalendarManager {

	public String getYear() {
		return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
	}

	public String getMonth() {
		return String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
	}

	public String getDayOfMonth() {
		return String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
	}
}
