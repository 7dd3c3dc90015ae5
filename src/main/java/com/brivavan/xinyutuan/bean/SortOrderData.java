package com.brivavan.xinyutuan.bean;

/**
 * One entry of the sort menu: a title from sort_order_title and its key from sort_order_key.
 */
public class SortOrderData {
	private String title;
	private String key;

	public SortOrderData(String title, String key) {
		this.title = title;
		this.key = key;
	}

	public String getTitle() {
		return title;
	}

	public String getKey() {
		return key;
	}
}
