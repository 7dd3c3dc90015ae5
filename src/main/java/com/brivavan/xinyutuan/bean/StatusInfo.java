/*
 * Holds the status text of an answer, as Gson reads it.
 */
package com.brivavan.xinyutuan.bean;

public class StatusInfo {
	private String status;

	public String getStatus() {
		return status;
	}
}
