package com.brivavan.xinyutuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivavan.xinyutuan.bean.SecondTeam;
import com.brivavan.xinyutuan.views.ProductCellView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows SecondTeam items as ProductCellView rows from a private list. That list is reset by
 * clearAdapterData, replaced by setAdapterData and extended by addAdapterData. Each change calls
 * notifyDataSetChanged so the view rebuilds its rows.
 */
public class SecondTeamAdapter extends BaseAdapter {

	protected final LayoutInflater mInflater;
	private List<SecondTeam> adapterData;
	private Context context;

	public SecondTeamAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.adapterData = new ArrayList<SecondTeam>();
		this.context = context;
	}

	@Override
	public int getCount() {
		return adapterData.size();
	}

	@Override
	public boolean isEmpty() {
		return false;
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
		ProductCellView cellView = (ProductCellView) convertView;
		if (cellView == null) {
			cellView = new ProductCellView(context);
		}
		cellView.setSecondTeam((SecondTeam) getItem(position));
		return cellView;
	}

	public void clearAdapterData() {
		this.adapterData.clear();
		notifyDataSetChanged();
	}

	public List<SecondTeam> getAdapterData() {
		return adapterData;
	}

	/**
	 * Takes the caller's list as is, with no copy and no clearing of the old one. Later edits to
	 * that list appear at the next refresh.
	 */
	public void setAdapterData(List<SecondTeam> adapterData) {
		this.adapterData = adapterData;
		notifyDataSetChanged();
	}

	public void addAdapterData(List<SecondTeam> adapterDatas) {
		// A current list that is null or empty is replaced by a fresh ArrayList before appending.
		// A list passed earlier to setAdapterData stops being shared at that point.
		if (this.adapterData == null || this.adapterData.isEmpty()) {
			this.adapterData = new ArrayList<SecondTeam>();
		}
		this.adapterData.addAll(adapterDatas);
		notifyDataSetChanged();
	}
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

}
