/*
 * Backs an order list with MyOrderCell rows. replaceWith and addData change the backing list and
 * then call notifyDataSetChanged, after which the view asks getCount and getView again. Cells
 * handed back by the view are reused and only given new order data.
 */
package com.brivavan.xinyutuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivavan.xinyutuan.bean.OrderItemData;
import com.brivavan.xinyutuan.views.MyOrderCell;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {

	protected final LayoutInflater mInflater;
	private Context context;
	public List<OrderItemData> orderItemDatas;

	public OrderListAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		orderItemDatas = new ArrayList<OrderItemData>();
	}

	public void replaceWith(List<OrderItemData> newOrderItemDatas) {
		if (newOrderItemDatas != null) {
			// Empties the old list first, so any other holder of that list sees it cleared. The
			// same list given again is kept as it is.
			if (orderItemDatas != newOrderItemDatas) orderItemDatas.clear();
			orderItemDatas = newOrderItemDatas;
			notifyDataSetChanged();
		}
	}
	
	public void addData(final List<OrderItemData> newOrderItemDatas) {
		// Skips null or empty input without notifying. Otherwise appends, so 20 orders plus a page
		// of 10 gives 30 rows.
		if ( newOrderItemDatas == null || newOrderItemDatas.isEmpty() ) return;
		
		if (orderItemDatas == null) {
			orderItemDatas = new ArrayList<OrderItemData>();
		}
		
		orderItemDatas.addAll(newOrderItemDatas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return orderItemDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return orderItemDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index is used as the id; it is not tied to the order itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast is sound because this adapter only ever creates MyOrderCell views for the list
		// to recycle.
		MyOrderCell orderCell = (MyOrderCell) convertView;
		if (orderCell == null) {
			orderCell = new MyOrderCell(context);
		}
		// Setting the order every time keeps a recycled cell from showing the order it held
		// before.
		orderCell.setOrderData((OrderItemData) getItem(position));
		return orderCell;
	}

}
