package com.brivavan.xinyutuan.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductListWrapper {

	private ProductListResult result;

	public ProductListResult getResult() {
		return result;
	}

	/**
	 * Paging info sits under "exitf" and the products under "data", as in the other lists.
	 */
	public static class ProductListResult {
		@SerializedName("exitf")
		private PageEntity pageEntity;
		@SerializedName("data")
		private List<ProductInfo> productList;

		public PageEntity getPageEntity() {
			return pageEntity;
		}

		public List<ProductInfo> getProductList() {
			return productList;
		}

		public boolean isDataEmpty() {
			return productList == null || productList.isEmpty();
		}
	}
}
