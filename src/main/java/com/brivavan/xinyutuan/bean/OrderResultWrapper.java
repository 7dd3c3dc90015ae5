package com.brivavan.xinyutuan.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of orders: paging data under "exitf" and order items under "data"; Gson leaves either
 * null when absent.
 */
public class OrderResultWrapper {
	@SerializedName( "exitf" )
	private PageEntity pageEntity;

	public PageEntity getPageEntity() {
		return pageEntity;
	}
	

	@SerializedName( "data" )
	private List<OrderItemData> orderItemDataList;

	public List<OrderItemData> getOrderItemDataList() {
		return orderItemDataList;
	}

}
