/*
 * Formats second counts as h:mm:ss, parses "yyyy-MM-dd HH:mm:ss" text, and turns such text into a
 * relative-age label. Both formatters are static and shared by every call.
 */
package net.privirex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	private static SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat shortFormat = new SimpleDateFormat("MM-dd HH:mm");
	
	public static String formatDuration(long duration) {
		// duration in seconds
		int hr, min, ss;
		
		// For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds, formatted as "1:02:05".
		// The hour field is not wrapped at 24.
		hr = (int)(duration / 3600);
		min = (int)(duration - hr * 3600) / 60;
		ss = (int)(duration - hr * 3600 - min * 60);
		return String.format("%d:%02d:%02d", hr, min, ss);
	}
	
	public static Date parseDateTime(String date) {
		Date date_p = null;
		try {
			date_p = fullFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			// On bad input it returns a fixed deprecated Date(70, 0, 1) value instead of null.
			date_p = new Date(70, 0, 1);
		}
		return date_p;
	}
	public static String formatRelativeTime(String date) {
		String result = "";
		try {
			Date date_p = fullFormat.parse(date);
			long then = date_p.getTime() / 1000;
			long now = System.currentTimeMillis() / 1000;
			// The labels step through seconds, minutes and hours, then a month-day form within the
			// same calendar year, then the bare date. A time in the future gives a negative
			// difference and lands in the seconds label.
			if (now - then < 60) {
				result = String.format("%d秒前", (now - then));
			}
			else if (now - then < 3600) {
				result = String.format("%d分钟前", (now - then) / 60);
			}
			else if (now - then < 24 * 3600) {
				result = String.format("%d小时前", (now - then) / 3600);
			}
			else if (date_p.getYear() == new Date().getYear()) {
				result = shortFormat.format(date_p);
			}
			else {
				// The first 10 characters are the yyyy-MM-dd part of the input.
				result = date.substring(0, 10);
			}
		} catch (ParseException e) {
			// If parsing fails, the result stays empty.
			e.printStackTrace();
		}
		return result;
	}

		
}
