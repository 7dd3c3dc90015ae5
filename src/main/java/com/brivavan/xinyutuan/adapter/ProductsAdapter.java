/*
 * Feeds a ListView with products, one ProductCellView per position. The list starts empty:
 * setAdapterData replaces it, addAdapterData appends to it and clearAdapterData empties it, and
 * each then calls notifyDataSetChanged so the rows redraw.
 */
package com.brivavan.xinyutuan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivavan.xinyutuan.bean.ProductInfo;
import com.brivavan.xinyutuan.views.ProductCellView;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs a product list with ProductCellView rows.
 */
public class ProductsAdapter extends BaseAdapter {

	private List<ProductInfo> adapterData;
	private Context context;

	public ProductsAdapter(Context context) {
		this.adapterData = new ArrayList<ProductInfo>();
		this.context = context;
	}

	@Override
	public int getCount() {
		return adapterData.size();
	}

	@Override
	public Object getItem(int position) {
		return adapterData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only ProductCellView rows are made here, so a recycled view can be cast and refilled
		// instead of built again.
		ProductCellView cellView = (ProductCellView) convertView;
		if (cellView == null) {
			cellView = new ProductCellView(context);
		}
		cellView.setProductInfo((ProductInfo) getItem(position));
		return cellView;
	}

	public void clearAdapterData() {
		this.adapterData.clear();
		notifyDataSetChanged();
	}

	public void setAdapterData(List<ProductInfo> adapterData) {
		// Keeps the caller's list itself, not a copy, so later add and clear calls change that
		// list; it must not be null.
		this.adapterData = adapterData;
		notifyDataSetChanged();
	}

	public void addAdapterData(List<ProductInfo> adapterDatas) {
		this.adapterData.addAll(adapterDatas);
		notifyDataSetChanged();
	}
}
