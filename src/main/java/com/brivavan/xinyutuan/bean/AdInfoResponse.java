/*
 * Response envelope that pairs a numeric status with the ad payload.
 */
package com.brivavan.xinyutuan.bean;

import com.google.gson.annotations.SerializedName;

public class AdInfoResponse {

	public int status;

	public int getStatus() {
		return status;
	}

	/**
	 * Gson fills this from the JSON key "data".
	 */
	@SerializedName("data")
	public AdInfoWrapper adInfoWrapper;

	public AdInfoWrapper getAdInfoWrapper() {
		return adInfoWrapper;
	}

}
