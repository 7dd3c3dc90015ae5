package com.brivavan.xinyutuan.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that moves to the next page every few seconds once startScroll is called. With loop
 * set, the last page is followed by the first; otherwise scrolling stops at the last page.
 */
public class AutoScrollViewPager extends ViewPager implements Runnable {

	private static final long INTERVAL = 4000;
	private boolean loop;
	private boolean started;

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLoop(boolean loop) {
		this.loop = loop;
	}

	public void startScroll() {
		// Restarting drops a pending step, so repeated calls keep one timer.
		started = true;
		removeCallbacks(this);
		postDelayed(this, INTERVAL);
	}

	@Override
	public void run() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		int next = getCurrentItem() + 1;
		if (next >= count) {
			if (!loop || count == 0) {
				return;
			}
			next = 0;
		}
		setCurrentItem(next, next != 0);
		postDelayed(this, INTERVAL);
	}

	/** A pager shown again (its tab chosen again) goes on scrolling. */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (started) {
			startScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(this);
		super.onDetachedFromWindow();
	}
}
