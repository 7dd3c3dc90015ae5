/*
 * Shows one coupon as a centred horizontal row inflated from coupon_item. The row holds the title,
 * the expiry date formatted as yyyy.MM.dd inside the expiration_time_format string, and the coupon
 * count.
 */
package com.brivavan.xinyutuan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.bean.MyCoupon;
import com.brivavan.xinyutuan.util.DateUtil;

public class MyCouponCell extends LinearLayout {
	private MyCoupon myCoupon;
	private TextView couponTitle;
	private TextView couponExpire;
	private TextView couponNumber;

	public MyCouponCell(Context context) {
		super(context);
		initViews();
	}

	public MyCouponCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public MyCouponCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public MyCoupon getMyCoupon() {
		return myCoupon;
	}

	/**
	 * A null bean is ignored, so the cell keeps its previous coupon and texts.
	 */
	public void setMyCoupon(MyCoupon bean) {
		if (bean != null) {
			myCoupon = bean;
			couponTitle.setText(bean.getTitle());
			String dateString = DateUtil.formatTimeStamp(bean.getExpireTime(),
					"yyyy.MM.dd");
			couponExpire.setText(this.getContext().getString(R.string.expiration_time_format, dateString));
			couponNumber.setText(bean.getCouponCount());
		}
	}

	/**
	 * All three constructors call this, so the text views are found before setMyCoupon can run.
	 */
	private void initViews() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		setBackgroundResource(R.drawable.ic_coupon_item);
		inflate(getContext(), R.layout.coupon_item, this);
		couponTitle = (TextView) findViewById(R.id.coupon_title);
		couponExpire = (TextView) findViewById(R.id.coupon_expire_date);
		couponNumber = (TextView) findViewById(R.id.coupon_number_label);
	}
	
}
