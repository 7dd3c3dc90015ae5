/*
 * Holds one server address string as a shared constant for payment code.
 */
package com.brivavan.xinyutuan.android;

public class Constant {
	public static final String server_url = "https://msp.alipay.com/x.htm";
}
