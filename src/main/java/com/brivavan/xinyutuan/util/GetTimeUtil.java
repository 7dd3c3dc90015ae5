package com.brivavan.xinyutuan.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GetTimeUtil {

	/**
	 * True when the first "yyyy-MM-dd" date is before the second, e.g. an expiry date that has
	 * passed. Unparsable dates give false.
	 */
	public static boolean compare_date(String date1, String date2) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			return format.parse(date1).before(format.parse(date2));
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * True when the timestamp, in seconds and given as text, falls on today's date.
	 */
	public static boolean isToday(String timestamp) {
		String pattern = "yyyy-MM-dd";
		return DateUtil.formatTimeStamp(Long.parseLong(timestamp), pattern)
				.equals(new SimpleDateFormat(pattern).format(new Date()));
	}
}
