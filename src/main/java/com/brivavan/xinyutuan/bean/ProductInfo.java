/*
 * Holds one deal as parsed from JSON, with helpers that turn raw fields into display values. Image
 * URLs come from a full URL field or from a relative path, distance is a whole number taken from a
 * text range, the score price is parsed from text, and the title comes from the product name or
 * the partner.
 */
package com.brivavan.xinyutuan.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.brivavan.xinyutuan.util.HttpInterface;

public class ProductInfo implements Parcelable {

	public String id;
	public String title;
	public String summary;
	public String image;
	public String notice;
	public float team_price;
	public float market_price;
	public long begin_time;
	public long end_time;
	public int now_number;

	public String _image_large; // 大图
	public String _image_small; // 小图
	public String _range; // 距离
	public float _lat;
	public float _lng;

	public String app_price;
	public long expire_time;
	public PartnerInfo partner;
	public ExpressInfo[] express_relate;
	public String allowrefund;
	@SerializedName("allowjf")
	public String allowScore;
	@SerializedName("jf_price")
	public String scorePrice;
	@SerializedName("group_id")
	public String categoryId;
	public String condbuy;
	public String product;

	/**
	 * A full URL in _image_large wins; otherwise the relative image path is appended to
	 * imageBaseUrl; the result is null when both are empty.
	 */
	public String getLargeImageUrl() {
		if (!TextUtils.isEmpty(_image_large)) {
			return _image_large;
		}

		if (!TextUtils.isEmpty(image)) {
			return HttpInterface.INSTANCE.imageBaseUrl() + image;
		}

		return null;
	}

	public String getSmallImageUrl() {
		if (!TextUtils.isEmpty(_image_small)) {
			return _image_small;
		}

		if (!TextUtils.isEmpty(image)) {
			// The small variant swaps every ".jpg" for "_index.jpg", so "a/b.jpg" becomes
			// "a/b_index.jpg"; a path without ".jpg" is used unchanged.
			return HttpInterface.INSTANCE.imageBaseUrl()
					+ image.replace(".jpg", "_index.jpg");
		}

		return null;
	}

	/**
	 * Keeps the digits before the first dot: "123.45" gives 123, while "123" (no dot), ".5" or a
	 * non-numeric prefix gives 0.
	 */
	public int getDistance() {
		int distance = 0;
		if (!TextUtils.isEmpty(_range)) {
			int dotIndex = _range.indexOf(".");
			if (dotIndex != -1) {
				String rangeStr = _range.substring(0, dotIndex);
				try {
					distance = Integer.valueOf(rangeStr);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}

		return distance;
	}

	public boolean isAllowScore() {
		return allowScore != null && allowScore.equalsIgnoreCase("Y");
	}
	
	/**
	 * A null or non-numeric scorePrice yields 0, since Integer.valueOf throws
	 * NumberFormatException for both.
	 */
	public int  getScorePrice() {
		try {
			return Integer.valueOf(scorePrice);
		} catch (NumberFormatException e) {
			
		}
		return 0;
	}

	/**
	 * product wins even when empty; without it the partner's title is used, or "" when there is no
	 * partner.
	 */
	public String getTitle() {
		if (product != null) {
			return product;
		}

		return partner != null ? partner.getTitle() : "";
	}
    
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public static final Parcelable.Creator<ProductInfo> CREATOR = new Creator<ProductInfo>() {

		@Override
		public ProductInfo[] newArray(int size) {
			return new ProductInfo[size];
		}

		@Override
		public ProductInfo createFromParcel(Parcel source) {
			return null;
		}
	};
}
