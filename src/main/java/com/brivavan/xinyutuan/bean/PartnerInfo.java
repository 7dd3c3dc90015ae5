package com.brivavan.xinyutuan.bean;

/**
 * The merchant of a product.
 */
public class PartnerInfo {
	public String title;
	public String address;
	public String phone;

	public String getTitle() {
		return title;
	}
}
