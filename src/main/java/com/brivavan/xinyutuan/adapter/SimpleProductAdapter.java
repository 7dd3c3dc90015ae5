/*
 * Shows a product list as SimpleProductCell rows. setProductInfoList swaps in a new list and
 * notifies the view, and getView refills a cell for each position.
 */
package com.brivavan.xinyutuan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivavan.xinyutuan.bean.ProductInfo;
import com.brivavan.xinyutuan.views.SimpleProductCell;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs a short product list with SimpleProductCell rows (summary and price).
 */
public class SimpleProductAdapter extends BaseAdapter {

	private List<ProductInfo> productInfoList = new ArrayList<ProductInfo>();
	private Context context;

	public SimpleProductAdapter(Context context) {
		this.context = context;
	}

	public void setProductInfoList(List<ProductInfo> productInfoList) {
		// The caller's list is kept as is, not copied, so it must not be null, and later changes
		// to it show after the next redraw.
		this.productInfoList = productInfoList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return productInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return productInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every row is a SimpleProductCell, so a recycled view can be cast and reused.
		SimpleProductCell cell = (SimpleProductCell) convertView;
		if (cell == null) {
			cell = new SimpleProductCell(context);
		}
		cell.setProductInfo((ProductInfo) getItem(position));
		return cell;
	}
}
