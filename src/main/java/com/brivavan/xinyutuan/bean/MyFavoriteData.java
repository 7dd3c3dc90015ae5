/*
 * Favorite record filled by Gson from snake_case keys, with an image getter that makes relative
 * paths into full URLs.
 */
package com.brivavan.xinyutuan.bean;

import com.google.gson.annotations.SerializedName;
import com.brivavan.xinyutuan.util.HttpInterface;

/**
 * Favorite entry whose price arrives both as the float teamPrice and as the string app_price, with
 * the float marketPrice beside them.
 */
public class MyFavoriteData {
	public String id;
	@SerializedName( "user_id" )
	public String userId;
	@SerializedName( "team_id" )
	public String teamId;
	public String title;
	@SerializedName( "team_price" )
	public float teamPrice;
	@SerializedName( "market_price" )
	public float marketPrice;
	@SerializedName( "image" )
	public String image;
	/**
	 * Read through getApp_price as a string, apart from the float teamPrice.
	 */
	public String app_price;
	@SerializedName( "now_number" )
	public int now_number;
	public String getImage() {
		// A non-empty path without "://" goes through imageUrlStatic. Null, empty and full URLs
		// pass through unchanged.
		if( image!=null && !image.isEmpty() && !image.contains("://")) {
			return HttpInterface.INSTANCE.imageUrlStatic(image);
		} else {
			return image;
		}
	}
	public String getTeamId() {
		return teamId;
	}
	public String getId() {
		return id;
	}
	public String getUserId() {
		return userId;
	}
	public String getTitle() {
		return title;
	}
	public float getTeamPrice() {
		return teamPrice;
	}
	public float getMarketPrice() {
		return marketPrice;
	}
	public String getApp_price() {
		return app_price;
	}
	public int getNow_number() {
		return now_number;
	}
	
}
