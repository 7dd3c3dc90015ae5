/*
 * Maps the JSON "result" array onto a list of ProductInfo; the list stays null when the key is
 * absent.
 */
package com.brivavan.xinyutuan.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SpecialListWrapper {

	@SerializedName("result")
	private List<ProductInfo> productList;

	public List<ProductInfo> getProductList() {
		return productList;
	}
}
