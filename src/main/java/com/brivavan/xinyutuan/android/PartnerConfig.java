/*
 * Shared payment settings: a public key string and a plugin package file name.
 */
package com.brivavan.xinyutuan.android;

public class PartnerConfig {

	public static final String RSA_ALIPAY_PUBLIC = "";

	public static final String ALIPAY_PLUGIN_NAME = "alipay_msp.apk";
}
