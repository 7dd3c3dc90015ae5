/*
 * Holds display metrics in a single shared instance, for size conversions and thumbnail heights,
 * together with static image-loader and status-bar helpers. init must be called with the app
 * resources before the width, height or density getters return anything but zero. fromDp and
 * fromSp scale by the densities that init captured. thumbHeight applies the adjustable
 * height-to-width ratio.
 */
package com.brivavan.xinyutuan.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 存储ui宽高密度等数据
 * 
 * 
 */
public enum UIKit {
	INSTANCE;

	private int width;
	private int height;
	private float density;// 像素密度
	private float scaledDensity;
	private float thumbRate = 0.6f;
	private static int statusBarHeight;

	public static DisplayImageOptions displayImageOptions(int unkonwImg) {
		// Uses one placeholder drawable for loading, empty URI and failure, and caches in both
		// memory and disk.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(unkonwImg)
				.showImageForEmptyUri(unkonwImg).showImageOnFail(unkonwImg)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	public static void setStatusBarHeight(int statusBarHeight) {
		UIKit.statusBarHeight = statusBarHeight;
	}

	public static int getStatusBarHeight() {
		return statusBarHeight;
	}

	// thumbnail的高和宽比例
	// 默认为0.6
	public float getThumbRate() {
		return thumbRate;
	}

	public void setThumbRate(float thumbRate) {
		this.thumbRate = thumbRate;
	}

	// width发生变化这个也跟着变化
	public int thumbHeight(float width) {
		float parseHeight = thumbRate * width;
		// The cast truncates: with a ratio of 0.6, a width of 500 gives 300, and a width of 333
		// gives 199.8, which becomes 199.
		return (int) parseHeight;
	}

	public void init(Resources rs) {
		DisplayMetrics dm = rs.getDisplayMetrics();
		this.width = dm.widthPixels;
		this.height = dm.heightPixels;
		this.density = dm.density;
		this.scaledDensity = dm.scaledDensity;

	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public float getDensity() {
		return density;
	}

	public float getScaledDensity() {
		return scaledDensity;
	}

	public float fromDp(float dp) {
		// For example, with density 2.0, 16 dp becomes 32 px.
		return density * dp;
	}

	public float fromSp(float sp) {
		return scaledDensity * sp;
	}

	/**
	 * 返回系统status_bar_height尺寸资源的id
	 * 
	 * @return
	 */
	public static int statusBarHeight() {
		// 形如status_bar_height，一般是通过dimen.xml
		Resources resources = Resources.getSystem();
		// getIdentifier returns 0 when no such resource exists, so callers must check for 0 before
		// resolving the dimension.
		int resourceId = resources.getIdentifier("status_bar_height", "dimen",
				"android");

		return resourceId;
	}

}
