// Billing stand-in for the Alipay payment plug-in (alipay_msp.apk, not served): nothing is paid
// here. Every pay call answers RESULT_NOT_PAID (cancelled) unless a test itself has called
// setAnswer.
package com.alipay.android.app;

import android.os.Handler;

public class PayPlugin {
	public static final String RESULT_PAID = "9000";
	public static final String RESULT_NOT_PAID = "6001";

	private static String answer = RESULT_NOT_PAID;

	/**
	 * For tests only: the result status the next pay calls answer.
	 */
	public static void setAnswer(String resultStatus) {
		answer = resultStatus;
	}

	/**
	 * Answers later on the handler: message what, with the result status as obj.
	 */
	public static void pay(String orderInfo, Handler handler, int what) {
		handler.obtainMessage(what, answer).sendToTarget();
	}
}
