package com.brivavan.xinyutuan.bean;

/**
 * A delivery option of a product.
 */
public class ExpressInfo {
	public String id;
	public String name;
	public float price;
}
