package com.brivavan.xinyutuan.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of checkUpdate: the newest version the server offers.
 */
public class UpdateInfo {
	@SerializedName("data")
	public Version version;

	public static class Version {
		@SerializedName("version_code")
		public int versionCode;
		@SerializedName("version_name")
		public String versionName;
		public String url;
		public String description;
	}
}
