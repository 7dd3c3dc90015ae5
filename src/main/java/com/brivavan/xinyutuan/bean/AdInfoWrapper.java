/*
 * Holds the ad payload. Gson maps "apptop" to the slide list, "adinfo" to the ad list and "second"
 * to a SecondKill. A missing key leaves its field null.
 */
package com.brivavan.xinyutuan.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdInfoWrapper {

	@SerializedName("apptop")
	private List<AdInfo> slidesList;

	public List<AdInfo> getSlidesList() {
		return slidesList;
	}

	@SerializedName("adinfo")
	private List<AdInfo> adInfoList;

	public List<AdInfo> getAdInfoList() {
		return adInfoList;
	}

	@SerializedName("second")
	private SecondKill secondKill;

	public SecondKill getSecondKill() {
		return secondKill;
	}

}
