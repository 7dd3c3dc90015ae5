/*
 * One page of comments: paging info read from the JSON key "exitf" and the entries read from
 * "data".
 */
package com.brivavan.xinyutuan.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserRemarkWrapper {
	public PageEntity getPageEntity() {
		return pageEntity;
	}

	public List<UserRemarkData> getRemarkDataList() {
		return remarkDataList;
	}

	@SerializedName("exitf")
	private PageEntity pageEntity;
	@SerializedName("data")
	private List<UserRemarkData> remarkDataList;
}
