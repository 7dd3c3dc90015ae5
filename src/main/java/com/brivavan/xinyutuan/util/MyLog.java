/*
 * Passes info messages to Log.i only while the toOutput switch is on.
 */
package com.brivavan.xinyutuan.util;

import android.util.Log;

public class MyLog {

	private static boolean toOutput = true;

	public static void i(String tag, String msg) {
		if (toOutput) {
			Log.i(tag, msg);
		}
	}

}
