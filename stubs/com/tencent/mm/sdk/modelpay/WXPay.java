// Billing stand-in for WeChat pay (the WeChat SDK is not served): nothing is paid here. pay answers
// as WeChat does, by opening the app's wxapi.WXEntryActivity with a pay result (type 5) whose code
// is -1 (not paid) unless a test itself has called setAnswer.
package com.tencent.mm.sdk.modelpay;

import android.content.Context;
import android.content.Intent;

public class WXPay {
	public static final int ERR_NOT_PAID = -1;

	private static int answer = ERR_NOT_PAID;

	/**
	 * For tests only: the code the next pay calls answer.
	 */
	public static void setAnswer(int errCode) {
		answer = errCode;
	}

	public static void pay(Context context, String orderId) {
		Intent intent = new Intent();
		intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
		intent.putExtra("_wxapi_command_type", 5);
		intent.putExtra("_wxapi_baseresp_errcode", answer);
		context.startActivity(intent);
	}
}
