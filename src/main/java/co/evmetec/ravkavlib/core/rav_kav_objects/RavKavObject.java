/*
 * Base for the card record classes: keeps an id for getId and formats epoch-millisecond timestamps
 * as dates for the subclasses' toString.
 */
package co.evmetec.ravkavlib.core.rav_kav_objects;

import java.util.TimeZone;

import java.util.Calendar;
import java.util.Date;

public class RavKavObject {
	private int id;

	public RavKavObject(int id) {
		this.id = id;
	}

	/**
	 * Returns " d.m.y" with a leading space and no zero padding, read in UTC; for example, 0 gives
	 * " 1.1.1970", and null gives an empty string.
	 */
	protected String getDtString(Long d) {
		if (d == null) {
			return "";
		}
		
		Date date = new Date(d.longValue());
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		cal.setTime(date);
		int y = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH) + 1;	// month is zero-based
		int day = cal.get(Calendar.DATE)   ;
		return " " + day + "." + m + "." + y;
	}

	public int getId() {
		return id;
	}
}
