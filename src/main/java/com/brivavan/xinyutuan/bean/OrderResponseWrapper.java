/*
 * Order response: status 1 marks it valid, and the page payload comes from "result".
 */
package com.brivavan.xinyutuan.bean;

import com.google.gson.annotations.SerializedName;

public class OrderResponseWrapper {

	private int status;

	public boolean isValid() {
		return status == 1;
	}

	@SerializedName("result")
	private OrderResultWrapper resultWrapper;

	public OrderResultWrapper getResultWrapper() {
		return resultWrapper;
	}

}
