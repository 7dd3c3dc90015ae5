/*
 * One page of favorites: paging data from "exitf" and entries from "data".
 */
package com.brivavan.xinyutuan.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyFavoriteWrapper {

	@SerializedName( "exitf" )
	private PageEntity pageEntity;
	public PageEntity getPageEntity() {
		return pageEntity;
	}
	
	@SerializedName( "data" )
	private List<MyFavoriteData> favoriteDataList;
	public List<MyFavoriteData> getFavoriteDataList() {
		return favoriteDataList;
	}
	
}
