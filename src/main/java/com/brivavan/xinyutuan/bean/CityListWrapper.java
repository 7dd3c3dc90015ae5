/*
 * City list response: a status string plus items Gson maps from "result".
 */
package com.brivavan.xinyutuan.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CityListWrapper implements Parcelable {
	public String status;

	@SerializedName("result")
	public List<CityItem> cityItemList;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
