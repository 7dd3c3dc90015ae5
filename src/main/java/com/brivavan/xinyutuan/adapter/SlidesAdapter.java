/*
 * Pages through advertisement images in a ViewPager. instantiateItem creates an ImageView per
 * page, adds it to the container and returns it as the page key. isViewFromObject matches views
 * against that key, and destroyItem removes the view again. Each image carries its AdInfo as a
 * tag, so a tap forwards that entry to the registered listener.
 */
package com.brivavan.xinyutuan.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.bean.AdInfo;
import com.brivavan.xinyutuan.util.MyLog;
import com.brivavan.xinyutuan.util.UIKit;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SlidesAdapter extends PagerAdapter implements View.OnClickListener {

	Context context;
	/**
	 * Replaced, not copied, by setSlidesList; getCount and instantiateItem read it directly.
	 */
	List<AdInfo> slidesList;
	OnSlideItemClickedListener onSlideItemClickedListener;

	public interface OnSlideItemClickedListener {
		public void onSlideItemClicked(AdInfo adInfo);
	}

	public SlidesAdapter(Context context) {
		this.context = context;
		slidesList = new ArrayList<AdInfo>();
	}

	public void setOnSlideItemClickedListener(OnSlideItemClickedListener onSlideItemClickedListener) {
		this.onSlideItemClickedListener = onSlideItemClickedListener;
	}

	public void setSlidesList(List<AdInfo> slidesList) {
		this.slidesList = slidesList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return slidesList.size();
	}

	// 初始化进入视线的View（PageView），position表示当然创建的是第几个（从0开始）
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Both sizes become MATCH_PARENT, so together with FIT_XY the image fills the whole page.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(0, 0);
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		container.addView(imageView, params);
		imageView.setOnClickListener(this);
		AdInfo adInfo = slidesList.get(position);
		// The tag is how onClick finds the tapped entry, since one listener serves every page.
		imageView.setTag(adInfo);
		final String url = adInfo.getImage();
		MyLog.i("SlidesAdapter", "url == " + url);
		// Shows the list_default drawable while the image loads, and the image loader fills the
		// view asynchronously.
		DisplayImageOptions displayOptions = UIKit.displayImageOptions(R.drawable.list_default);
		ImageLoader.getInstance().displayImage(url, imageView, displayOptions);
		return imageView;
	}

	// 划走PageView时回调，把滑走的给销毁
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity works because instantiateItem returns the very ImageView it added.
		return view == object;
	}

	@Override
	public void onClick(View v) {
		// With no listener registered, taps are ignored.
		if (onSlideItemClickedListener != null) {
			onSlideItemClickedListener.onSlideItemClicked((AdInfo) v.getTag());
		}
	}

}
