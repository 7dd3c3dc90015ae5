/*
 * Pages over a list of drawable resource ids, one full-size, center-cropped ImageView per page.
 * Each view is added to the pager's container when created and removed when destroyed. Only the
 * last page's view gets a click listener, and it calls the registered finish listener.
 */
package com.brivavan.xinyutuan.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of full-screen guide images. Tapping the last page finishes the guide.
 */
public class GuidePageAdapter extends PagerAdapter {

	public interface OnFinishGuideListener {
		public void onFinishGuide();
	}

	private Context context;
	/**
	 * Starts empty so getCount returns 0 before setGuideImages. The list passed in is kept as is,
	 * not copied.
	 */
	private List<Integer> guideImages = new ArrayList<Integer>();
	private OnFinishGuideListener onFinishGuideListener;

	public GuidePageAdapter(Context context) {
		this.context = context;
	}

	public void setGuideImages(List<Integer> guideImages) {
		this.guideImages = guideImages;
		// Tells the pager the count changed so it rebuilds its pages.
		notifyDataSetChanged();
	}

	public void setOnFinishGuideListener(OnFinishGuideListener onFinishGuideListener) {
		this.onFinishGuideListener = onFinishGuideListener;
	}

	@Override
	public int getCount() {
		return guideImages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageResource(guideImages.get(position));
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// For example, with 3 images only position 2 is clickable.
		if (position == guideImages.size() - 1) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onFinishGuideListener.onFinishGuide();
				}
			});
		}
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page is keyed by its view itself, since instantiateItem returns that view.
		return view == object;
	}
}
