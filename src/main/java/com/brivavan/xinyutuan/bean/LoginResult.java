package com.brivavan.xinyutuan.bean;

/**
 * Login answer: "userInfo" on success, "errorInfo" when refused.
 */
public class LoginResult {
	public UserInfo userInfo;
	public ErrorInfo errorInfo;
}
