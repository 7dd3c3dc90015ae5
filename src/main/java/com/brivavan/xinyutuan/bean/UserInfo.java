package com.brivavan.xinyutuan.bean;

import android.text.TextUtils;

public class UserInfo {
	private String username;
	private String money;
	public String mobile;

	public String getUsername() {
		return username;
	}

	public String getMoney() {
		return money;
	}

	/**
	 * A user without a mobile number is asked to bind one.
	 */
	public boolean shouldBindingPhone() {
		return TextUtils.isEmpty(mobile);
	}
}
