// Working replacement for PullToRefreshListView of the Android-PullToRefresh library (not served):
// a PullToRefreshBase around a ListView (built from the layout's attributes, as the library does),
// telling the OnLastItemVisibleListener when a scroll brings the list's last row into view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	private OnLastItemVisibleListener onLastItemVisibleListener;
	/** Where the rows stood at the last scroll callback; -1 before any row was laid out. */
	private int lastFirst = -1;
	private int lastTop;
	/** Set once the last row was reported, until it leaves the view. */
	private boolean reported;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getRefreshableView().setOnScrollListener(this);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView listView = getRefreshableView();
		return listView.getChildCount() == 0 || (listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop());
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		onLastItemVisibleListener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view.getChildCount() == 0) {
			return;
		}
		// Only rows moved by a scroll count: rows laid out afresh, as when a page arrives, do not.
		int top = view.getChildAt(0).getTop();
		boolean moved = lastFirst != -1 && (firstVisibleItem != lastFirst || top != lastTop);
		lastFirst = firstVisibleItem;
		lastTop = top;
		if (firstVisibleItem + visibleItemCount < totalItemCount) {
			reported = false;
		} else if (moved && !reported) {
			reported = true;
			if (onLastItemVisibleListener != null) {
				onLastItemVisibleListener.onLastItemVisible();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
