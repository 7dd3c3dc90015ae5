/*
 * Turns bytes into their MD5 digest as hex text.
 */
package com.brivavan.xinyutuan.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * MD5 of the bytes as 32 lowercase hex digits.
	 */
	public static String getMessageDigest(byte[] buffer) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(buffer);
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				// Masking turns the signed byte into 0 to 255 and %02x pads it to two digits, so
				// -1 gives "ff" and 10 gives "0a".
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
