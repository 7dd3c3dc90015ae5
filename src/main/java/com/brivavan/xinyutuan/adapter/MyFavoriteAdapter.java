/*
 * Supplies a list view with favorite entries, showing each as a ProductCellView row. replaceWith
 * swaps in a whole list and addData extends the current one. Both end in notifyDataSetChanged, so
 * the view reads getCount and getView again.
 */
package com.brivavan.xinyutuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivavan.xinyutuan.bean.MyFavoriteData;
import com.brivavan.xinyutuan.views.ProductCellView;

import java.util.ArrayList;
import java.util.List;

public class MyFavoriteAdapter extends BaseAdapter{
	protected final LayoutInflater mInflater;
	private Context context;
	public List<MyFavoriteData> myFavoriteDatas;

	public MyFavoriteAdapter(final Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		myFavoriteDatas = new ArrayList<MyFavoriteData>();
	}

	public void replaceWith(final List<MyFavoriteData> newMyFavoriteDatas) {
		if (newMyFavoriteDatas != null) {
			// The previous list is emptied before it is dropped, so any caller still holding it
			// sees it empty. The same list given again is kept as it is.
			if (myFavoriteDatas != newMyFavoriteDatas) myFavoriteDatas.clear();
			myFavoriteDatas = newMyFavoriteDatas;
			notifyDataSetChanged();
		}
	}

	public void addData(final List<MyFavoriteData> newMyFavoriteDatas) {
		// A null or empty batch returns with no refresh. Otherwise items go after the current
		// ones, so 10 shown plus 5 new gives getCount 15.
		if ( newMyFavoriteDatas == null || newMyFavoriteDatas.isEmpty() ) return;
		
		if (myFavoriteDatas == null) {
			myFavoriteDatas = new ArrayList<MyFavoriteData>();
		}
		
		myFavoriteDatas.addAll(newMyFavoriteDatas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return myFavoriteDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return myFavoriteDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an item's id shifts whenever rows before it change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because getView only returns ProductCellView instances, and recycled
		// views come back from this adapter.
		ProductCellView cellView = (ProductCellView) convertView;
		if ( cellView == null ) {
			cellView = new ProductCellView(context);
		}
		// A reused cell is rebound here with the entry at this position, so it must not keep data
		// from its previous row.
		cellView.setMyFavoriteData((MyFavoriteData) getItem(position));
		return cellView;
	}

}
