/*
 * Describes the splash screen sent by the server and decides whether it should still be shown.
 */
package com.brivavan.xinyutuan.bean;

import com.google.gson.annotations.SerializedName;
import com.brivavan.xinyutuan.util.HttpInterface;

public class SplashData {
	/**
	 * endTime is in seconds and is scaled to milliseconds first, so an endTime of 100 counts as
	 * expired once the clock passes 100000 ms since the epoch.
	 */
	public boolean isOutOfDate() {
		return endTime * 1000 < System.currentTimeMillis();
	}

	public boolean willDisplay() {
		return !isOutOfDate() && state != 0;
	}

	public String getVer() {
		return ver;
	}

	public String getImage() {
		return HttpInterface.INSTANCE.imageUrlDomain(image);
	}

	public String getBackground() {
		return background;
	}

	public long getEndTime() {
		return endTime;
	}

	@SerializedName("end_time")
	private long endTime;
	private String ver;
	private String image;
	private String background;
	private int state;
}
