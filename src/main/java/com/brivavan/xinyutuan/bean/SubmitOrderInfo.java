package com.brivavan.xinyutuan.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Answer of buy and appPay: status "1" with the order to pay in result, or an error.
 */
public class SubmitOrderInfo {
	public String status;
	public ErrorInfo error;
	public OrderInfo result;

	/**
	 * The order summary handed to the checkout screen. origin is the amount to pay.
	 */
	public static class OrderInfo implements Parcelable {
		public String orderid;
		public int quantity;
		public float price;
		public float origin;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(orderid);
			dest.writeInt(quantity);
			dest.writeFloat(price);
			dest.writeFloat(origin);
		}

		public static final Parcelable.Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {

			@Override
			public OrderInfo[] newArray(int size) {
				return new OrderInfo[size];
			}

			@Override
			public OrderInfo createFromParcel(Parcel source) {
				OrderInfo info = new OrderInfo();
				info.orderid = source.readString();
				info.quantity = source.readInt();
				info.price = source.readFloat();
				info.origin = source.readFloat();
				return info;
			}
		};
	}
}
