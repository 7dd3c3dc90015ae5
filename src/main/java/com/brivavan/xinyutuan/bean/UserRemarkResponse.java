/*
 * Top-level comment reply whose "result" object holds the paged comment list.
 */
package com.brivavan.xinyutuan.bean;

import com.google.gson.annotations.SerializedName;

public class UserRemarkResponse {
	public UserRemarkWrapper getRemarkWrapper() {
		return remarkWrapper;
	}

	@SerializedName("result")
	private UserRemarkWrapper remarkWrapper;
}
