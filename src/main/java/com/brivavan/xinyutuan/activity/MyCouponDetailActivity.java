/*
 * Shows one selected coupon: its summary cell plus a swipeable page for each coupon code, each
 * page holding the code as text and as a QR image. The coupon comes from CacheManager, where the
 * list screen stores it before starting this activity, so it must be set when initViews runs. The
 * pages are built once into pageViews. GuidePageAdapter serves them to the ViewPager, and the page
 * listener uses them to update the position label and the left and right arrows. The refund button
 * shows only when the coupon allows refunds, and it opens RefundActivity with the coupon's order
 * id.
 */
package com.brivavan.xinyutuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.bean.MyCoupon;
import com.brivavan.xinyutuan.util.CacheManager;
import com.brivavan.xinyutuan.util.HttpAsyncTask;
import com.brivavan.xinyutuan.util.UIKit;
import com.brivavan.xinyutuan.views.MyCouponCell;
import com.brivavan.xinyutuan.zxing.EncodingHandler;

import java.util.ArrayList;

public class MyCouponDetailActivity extends BaseActivity implements HttpAsyncTask.OnExecuteListener,
		View.OnClickListener {

	private MyCouponCell couponCell;
	private ViewPager couponViewPager;
	private TextView numbersLabel;
	/**
	 * One inflated page per CouponItem, in list order; the adapter and the page listener index
	 * into it by position.
	 */
	private ArrayList<View> pageViews;
	private ImageView right_jiantou;
	private ImageView left_jiantou;
	private Button mRefund_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_detail_activity);
		enableBackBehavior();
		initViews();
	}

	private void initViews() {

		couponCell = (MyCouponCell) findViewById(R.id.coupon_detail_cell);
		couponViewPager = (ViewPager) findViewById(R.id.couponvp);
		right_jiantou = (ImageView) findViewById(R.id.right_jiantou);
		left_jiantou = (ImageView) findViewById(R.id.left_jiantou);
		numbersLabel = (TextView) findViewById(R.id.coupon_count_label);
		findViewById(R.id.display_more_coupon).setOnClickListener(this);

		mRefund_submit = (Button)findViewById(R.id.refund_submit);
		mRefund_submit.setOnClickListener(this);

		MyCoupon myCoupon = CacheManager.INSTANCE.getSelectCoupon();
		couponCell.setMyCoupon(myCoupon);
		ArrayList<MyCoupon.CouponItem> couponList = myCoupon.getList();
		pageViews = new ArrayList<View>();
		// The label starts at page 1 out of the coupon count string. The left arrow is hidden
		// because the first page is showing.
		numbersLabel.setText(getString(R.string.coupon_order_format, "1", myCoupon.getCouponCount()));
		left_jiantou.setVisibility(View.INVISIBLE);
		// A single coupon has no page to its right, so that arrow is hidden too.
		if (myCoupon.getCouponCount().equals("1")) {
			right_jiantou.setVisibility(View.INVISIBLE);
		}
		if(!myCoupon.getAllowrefund()) {
			mRefund_submit.setVisibility(View.INVISIBLE);
		}

		for (int i = 0; i < couponList.size(); i++) {
			MyCoupon.CouponItem couponItem = couponList.get(i);
			View view = LayoutInflater.from(this).inflate(R.layout.item_coupon, null, false);
			TextView security_label = (TextView) view.findViewById(R.id.security_label);
			ImageView qrcode_image = (ImageView) view.findViewById(R.id.qrcode_image);
			String couponId = couponItem.getId();
			security_label.setText(getString(R.string.format_security, couponId));
			try {
				// The QR image is 200dp, converted to pixels for the current screen density.
				int qrcode_size = (int)UIKit.INSTANCE.fromDp(200);
				qrcode_image.setImageBitmap(EncodingHandler.createQRCode(couponId, qrcode_size));
			} catch (WriterException e) {
				// If encoding fails, the page has no image but is still added, so page positions
				// stay aligned with couponList.
				e.printStackTrace();
			}
			pageViews.add(view);
		}
		couponViewPager.setAdapter(new GuidePageAdapter());
		couponViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// The arrows show where more pages lie: none left of the first page, none right of
				// the last, and both in between.
				if (position == 0) {
					left_jiantou.setVisibility(View.INVISIBLE);
					right_jiantou.setVisibility(View.VISIBLE);
				} else if (position == pageViews.size() - 1) {
					right_jiantou.setVisibility(View.INVISIBLE);
					left_jiantou.setVisibility(View.VISIBLE);
				} else {
					right_jiantou.setVisibility(View.VISIBLE);
					left_jiantou.setVisibility(View.VISIBLE);
				}
				// position is zero-based and the label is one-based, e.g. position 2 of 5 pages shows "3".
				numbersLabel.setText(getString(R.string.coupon_order_format, String.valueOf(position+1), pageViews.size()));
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onExecuteResult(String result, HttpAsyncTask task) {

	}

	@Override
	public void onClick(View v) {
		// Only the refund button has a case here. The order id is read from CacheManager again at
		// click time.
		switch(v.getId()) {
		case R.id.refund_submit:
			MyCoupon myCoupon = CacheManager.INSTANCE.getSelectCoupon();
			if(null != myCoupon) {
				Intent intent = new Intent(this, RefundActivity.class);
				intent.putExtra(RefundActivity.KEY_ORDER_ID, myCoupon.getOrderid());
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Serves the prebuilt views in pageViews, and each page's view is also its key object.
	 */
	class GuidePageAdapter extends PagerAdapter {

		// 销毁arg1位置的界面
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));

		}

		public void finishUpdate(View arg0) {
		}

		// 获得当前界面数
		public int getCount() {
			return pageViews.size();

		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		// 初使化arg1位置的界面
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));

			// Returns the view itself as the key, which is why isViewFromObject can compare by
			// identity.
			return pageViews.get(arg1);

		}

		// 判断是否由对象生成界面
		public boolean isViewFromObject(View arg0, Object arg1) {

			return (arg0 == arg1);
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		/**
		 * Returning null saves no adapter state; the pages are rebuilt in initViews whenever the
		 * activity is created.
		 */
		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View arg0) {

		}

	}
}
