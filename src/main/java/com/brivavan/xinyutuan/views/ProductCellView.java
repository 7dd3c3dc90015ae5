/*
 * Renders one product list row: thumbnail, title, distance, summary, prices, sales count and a
 * new-item flag, filled from one of three data types. initView sets horizontal orientation and 8dp
 * padding, inflates the row layout into this view and finds the children once. One of the three
 * setters then overwrites their content. Only setProductInfo sets the visibility of the new flag,
 * app price and market price, and only setMyFavoriteData sets the sales count's, so a reused cell
 * keeps whatever visibility an earlier call left on views its current setter does not touch.
 */
package com.brivavan.xinyutuan.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.bean.MyFavoriteData;
import com.brivavan.xinyutuan.bean.ProductInfo;
import com.brivavan.xinyutuan.bean.SecondTeam;
import com.brivavan.xinyutuan.util.GetTimeUtil;
import com.brivavan.xinyutuan.util.UIKit;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 商品列表的一个条目
 */
public class ProductCellView extends LinearLayout {

	private ImageView thumbnail, new_image_view_flag;
	private TextView titleView, app_price;
	private TextView distanceView;
	private TextView summaryView;
	private TextView teamPriceView, marketPriceView, salesCountView;

	public ProductCellView(Context context) {
		super(context);
		initView();
	}

	public ProductCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ProductCellView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		setOrientation(LinearLayout.HORIZONTAL);

		// The cast to int drops any fraction returned by fromDp before the value is used for all
		// four paddings.
		int padding = (int) UIKit.INSTANCE.fromDp(8);
		setPadding(padding, padding, padding, padding);

		setGravity(Gravity.CENTER_VERTICAL);

		// Inflating with this view as root attaches the layout's children directly to the cell,
		// which lets the findViewById calls below find them.
		inflate(getContext(), R.layout.product_list_item, this);

		thumbnail = (ImageView) findViewById(R.id.product_list_item_thumb);
		titleView = (TextView) findViewById(R.id.product_list_item_title);
		distanceView = (TextView) findViewById(R.id.product_list_item_distance);
		summaryView = (TextView) findViewById(R.id.product_list_item_summary);
		teamPriceView = (TextView) findViewById(R.id.product_list_item_team_price);
		marketPriceView = (TextView) findViewById(R.id.product_list_item_market_price);
		salesCountView = (TextView) findViewById(R.id.product_list_item_sales_count);
		app_price = (TextView) findViewById(R.id.app_price);
		new_image_view_flag = (ImageView) findViewById(R.id.new_image_view_flag);
		// The selector background gives the row its pressed and normal appearance.
		setBackgroundResource(R.drawable.list_item_selector);
	}

	/**
	 * 设置商品的信息
	 *
	 * @param productInfo 商品信息
	 */
	public void setProductInfo(ProductInfo productInfo) {


		// The image is displayed into the same thumbnail view, replacing whatever a reused cell
		// showed before.
		ImageLoader.getInstance().displayImage(productInfo.getSmallImageUrl(), thumbnail);

		titleView.setText(productInfo.getTitle());

		// 显示距离
		int distance = productInfo.getDistance();
		Context context = getContext();
		// Zero means no distance and leaves the text blank. Below 1000 it is shown in meters.
		// Otherwise it is shown in kilometers, for example 2500 becomes 2.5.
		if (distance !=0){
			
			if (distance < 1000) {
				distanceView.setText(context.getString(R.string.meter_format, distance));
			} else {
				// The 1000.0f divisor forces float division; integer division would turn 2500 into
				// 2.
				float result =distance/1000.0f;
				distanceView.setText(context.getString(R.string.kilometer_format, result));
			}
		}else{
			distanceView.setText("");
		}
		
		summaryView.setText(productInfo.summary);

		if (productInfo.isAllowScore()) {
			// When score payment is allowed, the score price and the team price are shown together
			// in one formatted string.
			String text = context.getString(R.string.score_price_format, productInfo.getScorePrice(), productInfo.team_price);
			teamPriceView.setText(text);
		} else {
			teamPriceView.setText(context.getString(R.string.price_format, productInfo.team_price));
		}
		marketPriceView.setText(context.getString(R.string.price_format, productInfo.market_price));

		salesCountView.setText(context.getString(R.string.sales_format, productInfo.now_number));
		// The flag shows only when begin_time, passed in as a string, falls on today; otherwise it
		// is removed from the layout.
		if(GetTimeUtil.isToday(String.valueOf(productInfo.begin_time))){
			new_image_view_flag.setVisibility(View.VISIBLE);
		}else{
			new_image_view_flag.setVisibility(View.GONE);
		}

		// The app price text is always set, even when the check below hides it.
		app_price.setText(context.getString(R.string.app_price, productInfo.app_price));
		// Double.parseDouble throws if app_price is not numeric; a missing or empty one counts as
		// zero. A value above zero replaces the market price with the app price.
		if (!TextUtils.isEmpty(productInfo.app_price) && Double.parseDouble(productInfo.app_price) > 0){
			app_price.setVisibility(View.VISIBLE);
			marketPriceView.setVisibility(View.GONE);
		}else{
			// 为零显示 原价
			marketPriceView.setVisibility(View.VISIBLE);
			app_price.setVisibility(View.GONE);

		}

	}
	
	/**
	 * 设置商品的信息
	 *
	 * @param secondTeam 商品信息
	 */
	public void setSecondTeam(SecondTeam secondTeam) {
		

		ImageLoader.getInstance().displayImage(secondTeam.getThumb(), thumbnail);

		titleView.setText(secondTeam.getTitle());

		Context context = getContext();
		// SecondTeam carries no distance, so any text left from an earlier product is cleared.
		distanceView.setText("");
		
		summaryView.setText(secondTeam.getSummary());
		
		teamPriceView.setText(context.getString(R.string.price_format, secondTeam.getTeam_price()));
		
		marketPriceView.setText(context.getString(R.string.price_format, secondTeam.getMarket_price()));

		salesCountView.setText(context.getString(R.string.sales_format, secondTeam.getNow_number()));
	}
	
	
	/**
	 * 设置商品的信息
	 *
	 * @param favoriteData 商品信息
	 */
	public void setMyFavoriteData(MyFavoriteData favoriteData) {
		

		ImageLoader.getInstance().displayImage(favoriteData.getImage(), thumbnail);

		titleView.setText(favoriteData.getTitle());

		Context context = getContext();
		distanceView.setText("");
		
		// Favorites carry no summary, so the summary is cleared.
		summaryView.setText("");
		
		teamPriceView.setText(context.getString(R.string.price_format, favoriteData.getTeamPrice()));
		
		marketPriceView.setText(context.getString(R.string.price_format, favoriteData.getMarketPrice()));

		salesCountView.setText(context.getString(R.string.sales_format, favoriteData.getNow_number()));
		// The count is set but hidden, and it keeps its space; no setter in this class makes it
		// visible again.
		salesCountView.setVisibility(View.INVISIBLE);
	}
}
