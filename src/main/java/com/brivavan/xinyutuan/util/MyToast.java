/*
 * Shows a text as a long toast over the given context.
 */
package com.brivavan.xinyutuan.util;

import android.content.Context;
import android.widget.Toast;

public class MyToast {

	public static void showLong(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
