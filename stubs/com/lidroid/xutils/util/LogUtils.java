// Working replacement for xUtils' LogUtils (not served): error lines go to android.util.Log.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	public static void e(String content) {
		Log.e("xUtils", content);
	}
}
