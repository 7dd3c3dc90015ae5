/*
 * Favorite response whose payload Gson reads from "result".
 */
package com.brivavan.xinyutuan.bean;

import com.google.gson.annotations.SerializedName;

public class MyFavoriteResponse {
	
	@SerializedName( "result" )
	private MyFavoriteWrapper favoriteWrapper;

	public MyFavoriteWrapper getFavoriteWrapper() {
		return favoriteWrapper;
	}

}
