/*
 * Feeds a list view with user remarks, each shown in a UserRemarkCell. replaceWith swaps the whole
 * list, addData appends to it, and both notify the view so it queries getCount and getView again.
 */
package com.brivavan.xinyutuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivavan.xinyutuan.bean.UserRemarkData;
import com.brivavan.xinyutuan.views.UserRemarkCell;

import java.util.ArrayList;
import java.util.List;

public class UserRemarkAdapter extends BaseAdapter {

	protected final LayoutInflater mInflater;
	private Context context;
	public List<UserRemarkData> userRemarkDatas;

	public UserRemarkAdapter(final Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		userRemarkDatas = new ArrayList<UserRemarkData>();
	}

	public void replaceWith(final List<UserRemarkData> newUserRemarkDatas) {
		if (newUserRemarkDatas != null) {
			// The old list is cleared before the swap, so its other holders see it empty. The same
			// list given again is kept as it is.
			if (userRemarkDatas != newUserRemarkDatas) userRemarkDatas.clear();
			userRemarkDatas = newUserRemarkDatas;
			notifyDataSetChanged();
		}
	}
	
	public void addData(final List<UserRemarkData> newUserRemarkDatas) {
		// Null or empty input leaves the rows untouched. Otherwise 4 existing remarks plus 6 new
		// ones give getCount 10.
		if (newUserRemarkDatas == null || newUserRemarkDatas.isEmpty()) return;
		
		if (userRemarkDatas == null) {
			userRemarkDatas = new ArrayList<UserRemarkData>();
		}
		
		userRemarkDatas.addAll(newUserRemarkDatas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return userRemarkDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return userRemarkDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just row indexes and shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views come from this adapter, which only creates UserRemarkCell, so the cast
		// holds.
		UserRemarkCell userRemarkCell = (UserRemarkCell) convertView;
		if (userRemarkCell == null) {
			userRemarkCell = new UserRemarkCell(context);
		}
		// Each call rebinds the cell so a reused row shows the remark at its current position.
		userRemarkCell.setRemarkData((UserRemarkData) getItem(position));
		return userRemarkCell;
	}

}
