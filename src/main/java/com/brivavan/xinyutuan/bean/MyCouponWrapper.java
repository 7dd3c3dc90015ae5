/*
 * One page of coupons: paging data from "exitf" and the coupons from "data".
 */
package com.brivavan.xinyutuan.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyCouponWrapper {

	@SerializedName("exitf")
	PageEntity pageEntity;

	public PageEntity getPageEntity() {
		return pageEntity;
	}

	@SerializedName("data")
	List<MyCoupon> myCouponList;

	public List<MyCoupon> getMyCouponList() {
		return myCouponList;
	}

}
