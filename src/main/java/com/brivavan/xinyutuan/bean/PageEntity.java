package com.brivavan.xinyutuan.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Paging info: count is the number of items over all pages.
 */
public class PageEntity {
	private int count;
	@SerializedName("current_page")
	private int currentPage;
	@SerializedName("page_count")
	private int pageCount;

	public int getCount() {
		return count;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public boolean isLastPage() {
		return currentPage >= pageCount;
	}
}
