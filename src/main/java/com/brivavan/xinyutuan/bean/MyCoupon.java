/*
 * Coupon record read through Gson. Renamed keys map "num", "jf", "allowjf" and "expire_time" onto
 * clearer fields, and sub-coupons sit in a list of CouponItem.
 */
package com.brivavan.xinyutuan.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MyCoupon {
	@SerializedName("num")
	public String couponCount;

	public String getCouponCount() {
		return couponCount;
	}

	public String title;
	@SerializedName("jf")
	public String score;

	public String getScore() {
		return score;
	}

	@SerializedName("allowjf")
	public String allowScore;

	public String getAllowScore() {
		return allowScore;
	}

	// 支付订单号
	public String orderid;

	public String getOrderid() {
		return orderid;
	}

	// 支付金额
	public float price;

	public float getPrice() {
		return price;
	}

	public String couponid;
	// 子优惠券列表
	public ArrayList<CouponItem> list;

	// 是否可退款
	public String allowrefund;

	/**
	 * Only null or "N" (any case) mean no refund. Anything else, even "", reads as allowed.
	 */
	public boolean getAllowrefund() {
		if (allowrefund == null || allowrefund.equalsIgnoreCase("N")) {
			return false;
		}
		return true;
	}

	public void setAllowrefund(String allowrefund) {
		this.allowrefund = allowrefund;
	}

	public ArrayList<CouponItem> getList() {
		return list;
	}

	public void setList(ArrayList<CouponItem> list) {
		this.list = list;
	}

	public String getTitle() {
		return title;
	}

	public String getCouponid() {
		return couponid;
	}

	// 优惠券过期时间
	@SerializedName("expire_time")
	public long expireTime;

	public long getExpireTime() {
		return expireTime;
	}

	/**
	 * Non-static inner class, so each instance is tied to an enclosing MyCoupon.
	 */
	public class CouponItem {
		public String id;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public long expire_time;

		public long getExpire_time() {
			return expire_time;
		}

		public void setExpire_time(long expire_time) {
			this.expire_time = expire_time;
		}
	}
}
