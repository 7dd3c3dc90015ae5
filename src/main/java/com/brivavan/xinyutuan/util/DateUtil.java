package com.brivavan.xinyutuan.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * The timestamp is in seconds, formatted in the default time zone.
	 */
	public static String formatTimeStamp(long timestamp, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(timestamp * 1000));
	}
}
