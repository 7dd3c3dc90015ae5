/*
 * Holds one item parsed from JSON by field name and exposes plain getters, except for the two
 * image fields, which are turned into full URLs on read.
 */
package com.brivavan.xinyutuan.bean;

import com.brivavan.xinyutuan.util.HttpInterface;

public class SecondTeam {
	/**
	 * Null, empty, or values that already contain "://" are returned untouched; anything else
	 * counts as a relative path and goes through imageUrlStatic, so the field may store either
	 * form.
	 */
	public String getThumb() {
		if (thumb == null || thumb.isEmpty() || thumb.contains("://")) {
			return thumb;
		}
		return HttpInterface.INSTANCE.imageUrlStatic(thumb);
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	/**
	 * Same rule as getThumb.
	 */
	public String getImage() {
		if (image == null || image.isEmpty() || image.contains("://")) {
			return image;
		}
		return HttpInterface.INSTANCE.imageUrlStatic(image);
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public float getTeam_price() {
		return team_price;
	}

	public float getMarket_price() {
		return market_price;
	}

	public String getSummary() {
		return summary;
	}

	public long getBegin_time() {
		return begin_time;
	}

	public long getEnd_time() {
		return end_time;
	}

	public int getNow_number() {
		return now_number;
	}

	public int getMax_number() {
		return max_number;
	}

	public long getEnd_remain_time() {
		return end_remain_time;
	}

	String id;
	String thumb;
	String image;
	String title;
	float team_price;
	float market_price;
	String summary;
	long begin_time;
	long end_time;
	int now_number;
	int max_number;
	long end_remain_time;
}
