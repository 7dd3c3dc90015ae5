// Working replacement for PullToRefreshBase of the Android-PullToRefresh library (not served):
// a vertical layout holding a header label above the refreshable view. Pulling down while the view
// is at its top shows the header; releasing it past the threshold calls the OnRefreshListener
// and keeps the header shown until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private final TextView header;
	private final T refreshableView;
	private final int touchSlop;
	private final int threshold;
	private OnRefreshListener<T> onRefreshListener;
	private boolean refreshing;
	private float startY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setVisibility(GONE);
		addView(header, LayoutParams.MATCH_PARENT, threshold);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its top, so a downward drag is a pull. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public final void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startY = event.getY();
		}
		return event.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing
				&& isReadyForPull() && event.getY() - startY > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshing) {
			return false;
		}
		// The header grows at half the finger's travel.
		int pull = (int) Math.max(0, (event.getY() - startY) / 2);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			header.setText(pull >= threshold ? "松开刷新" : "下拉刷新");
			header.getLayoutParams().height = Math.max(1, pull);
			header.setVisibility(VISIBLE);
			header.requestLayout();
			break;
		case MotionEvent.ACTION_UP:
			if (pull >= threshold && onRefreshListener != null) {
				refreshing = true;
				header.setText("正在刷新…");
				header.getLayoutParams().height = threshold;
				header.requestLayout();
				onRefreshListener.onRefresh(this);
			} else {
				header.setVisibility(GONE);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			header.setVisibility(GONE);
			break;
		}
		return true;
	}
}
