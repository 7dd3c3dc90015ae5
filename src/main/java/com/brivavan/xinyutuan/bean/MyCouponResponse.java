/*
 * Coupon response: status 1 counts as valid, and the payload comes from "result".
 */
package com.brivavan.xinyutuan.bean;

import com.google.gson.annotations.SerializedName;

public class MyCouponResponse {

	private int status;

	public boolean isValid() {
		return status == 1;
	}

	@SerializedName("result")
	private MyCouponWrapper couponWrapper;

	public MyCouponWrapper getCouponWrapper() {
		return couponWrapper;
	}

}
