/*
 * Carries the one product that Gson reads from the answer's result object.
 */
package com.brivavan.xinyutuan.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of goodById.
 */
public class ProductResponse {
	public ProductInfo getProductInfo() {
		return productInfo;
	}

	@SerializedName("result")
	private ProductInfo productInfo;
}
