/*
 * Top-level splash reply holding a status code and the SplashData read from the JSON key "data".
 */
package com.brivavan.xinyutuan.bean;

import com.google.gson.annotations.SerializedName;

public class SplashResponse {
	public int getStatus() {
		return status;
	}

	public SplashData getSplashData() {
		return splashData;
	}

	@SerializedName("data")
	private SplashData splashData;
	private int status;
}
