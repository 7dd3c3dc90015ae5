package com.brivavan.xinyutuan.bean;

/**
 * Plain answer: status 1 for success, an error text otherwise, and the code hash for a verify
 * request.
 */
public class CommonResponse {
	private int status;
	private String code;
	private String error;

	public int getStatus() {
		return status;
	}

	public String getCode() {
		return code;
	}

	public String getError() {
		return error;
	}
}
