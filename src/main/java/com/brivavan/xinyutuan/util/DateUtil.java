package com.brivavan.xinyutuan.util;

public class DateUtil {

	/**
	 * The timestamp is in seconds, formatted in the default time zone.
	 */
	public static String formatTimeStamp(long timestamp, String pattern) {
		return HttpUtil.formatTimestamp(timestamp, pattern);
	}
}
