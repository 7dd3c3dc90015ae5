/*
 * Displays one product: its image, names, prices, sales, notice and partner. It then loads a
 * remark summary and offers either buying or, when opened from an order, refunding. The product
 * comes from CacheManager's selected product, or from a fetch by id when KEY_PRODUCT_ID is given.
 * Both paths end in showProduct, which starts the remark request. All requests report to
 * onExecuteResult and are told apart by their event id. Buying needs a login, so a logged-out tap
 * goes through LoginActivity and buys on RESULT_OK. A successful buy answer opens
 * CheckoutOrderActivity with the order and the product title.
 */
package com.brivavan.xinyutuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.bean.ProductInfo;
import com.brivavan.xinyutuan.bean.ProductResponse;
import com.brivavan.xinyutuan.bean.SubmitOrderInfo;
import com.brivavan.xinyutuan.bean.UserRemarkData;
import com.brivavan.xinyutuan.bean.UserRemarkResponse;
import com.brivavan.xinyutuan.util.CacheManager;
import com.brivavan.xinyutuan.util.HttpAsyncTask;
import com.brivavan.xinyutuan.util.HttpGetTask;
import com.brivavan.xinyutuan.util.HttpInterface;
import com.brivavan.xinyutuan.util.HttpService;
import com.brivavan.xinyutuan.util.HttpUtil;
import com.brivavan.xinyutuan.util.UIKit;
import com.brivavan.xinyutuan.util.UserCenter;
import com.brivavan.xinyutuan.views.LoadingView;
import com.brivavan.xinyutuan.views.TotalRemarkCell;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One product. Lists hand it over through CacheManager; with KEY_PRODUCT_ID it is fetched by id.
 * Opened from an order (KEY_ORDEROPERATE_ID) it offers the refund of KEY_REFUND_ID, when
 * KEY_ALLOWREFUND_ID allows it, instead of buying.
 */
public class ProductActivity extends BaseActivity implements View.OnClickListener,
		HttpAsyncTask.OnExecuteListener {
	/**
	 * Intent extras: the product id to fetch, the order id passed on to RefundActivity, and two
	 * booleans that default to false when absent.
	 */
	public static final String KEY_PRODUCT_ID = "KEY_PRODUCT_ID";
	public static final String KEY_REFUND_ID = "KEY_REFUND_ID";
	public static final String KEY_ALLOWREFUND_ID = "KEY_ALLOWREFUND_ID";
	public static final String KEY_ORDEROPERATE_ID = "KEY_ORDEROPERATE_ID";

	/**
	 * Event ids that tag each request, so onExecuteResult can route its answer.
	 */
	private static final int EVENT_PRODUCT = 1;
	private static final int EVENT_REMARK = 2;
	private static final int EVENT_BUY = 3;
	/**
	 * Request code for LoginActivity, checked in onActivityResult.
	 */
	private static final int REQUEST_LOGIN = 1;

	/**
	 * Null until showProduct runs; remark and buy taps are ignored while it is null.
	 */
	private ProductInfo product;
	private String refundId;
	private LoadingView loadingView;
	private TotalRemarkCell remarkCell;
	private HttpGetTask productTask;
	private HttpGetTask remarkTask;
	private HttpGetTask buyTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product);
		enableBackBehavior();
		setTitle(R.string.product_detail);
		loadingView = (LoadingView) findViewById(R.id.product_loading_view);
		remarkCell = (TotalRemarkCell) findViewById(R.id.product_remark_cell);
		remarkCell.setOnClickListener(this);
		View buyButton = findViewById(R.id.product_buy);
		buyButton.setOnClickListener(this);
		View refundButton = findViewById(R.id.product_refund);
		refundButton.setOnClickListener(this);

		Intent intent = getIntent();
		boolean fromOrder = intent.getBooleanExtra(KEY_ORDEROPERATE_ID, false);
		refundId = intent.getStringExtra(KEY_REFUND_ID);
		// Buying is hidden when the screen comes from an order. The refund button needs all three:
		// fromOrder, the allow flag and a refund id that is neither null nor empty.
		buyButton.setVisibility(fromOrder ? View.GONE : View.VISIBLE);
		refundButton.setVisibility(fromOrder && intent.getBooleanExtra(KEY_ALLOWREFUND_ID, false)
				&& !TextUtils.isEmpty(refundId) ? View.VISIBLE : View.GONE);

		String productId = intent.getStringExtra(KEY_PRODUCT_ID);
		// A given id takes precedence over the cached product. The loading view stays up until the
		// fetch answers.
		if (productId != null) {
			loadingView.showStatus(true, R.string.loading_hint);
			productTask = HttpService.executeHttpGet(this, EVENT_PRODUCT,
					HttpInterface.INSTANCE.productById(), "id", productId);
		} else {
			// Without an id, the caller must already have set the selected product in
			// CacheManager.
			showProduct(CacheManager.INSTANCE.getSelectProductInfo());
		}
	}

	private void showProduct(ProductInfo info) {
		product = info;
		// Hides the loading view once data is in hand, whichever path supplied it.
		loadingView.setVisibility(View.GONE);
		ImageLoader.getInstance().displayImage(info.getLargeImageUrl(),
				(ImageView) findViewById(R.id.product_image),
				UIKit.displayImageOptions(R.drawable.list_default));
		setText(R.id.product_name, info.getTitle());
		setText(R.id.product_title, info.title);
		// Products that allow scores show the score price and the team price in one format; others
		// show the team price alone.
		if (info.isAllowScore()) {
			setText(R.id.product_team_price, getString(R.string.score_price_format,
					info.getScorePrice(), info.team_price));
		} else {
			setText(R.id.product_team_price, getString(R.string.price_format, info.team_price));
		}
		setText(R.id.product_market_price, getString(R.string.price_format, info.market_price));
		setText(R.id.product_sales, getString(R.string.sales_format, info.now_number));
		setText(R.id.product_notice, info.notice);
		// Without a partner, the partner text keeps what the layout holds.
		if (info.partner != null) {
			setText(R.id.product_partner, getString(R.string.partner_format,
					info.partner.getTitle(), info.partner.address, info.partner.phone));
		}
		remarkCell.setTitle(getString(R.string.display_comment));
		// Asks for the first page of remarks for this product's id; the answer goes to
		// showRemarks.
		remarkTask = HttpService.executeHttpGet(this, EVENT_REMARK,
				HttpInterface.INSTANCE.getRemark(), "type", "3", "id", info.id, "page", "1");
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The null check drops taps that arrive before a fetched product is shown.
		if (id == R.id.product_remark_cell && product != null) {
			Intent intent = new Intent(this, UserRemarkActivity.class);
			intent.putExtra(UserRemarkActivity.KEY_TEAM_ID, product.id);
			startActivity(intent);
		} else if (id == R.id.product_buy && product != null) {
			// Buying needs a session, so a logged-out user signs in first and buys on return.
			if (UserCenter.INSTANCE.isUserLogin()) {
				buy();
			} else {
				startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
			}
		} else if (id == R.id.product_refund) {
			// Not guarded by product, because refundId comes from the intent.
			Intent intent = new Intent(this, RefundActivity.class);
			intent.putExtra(RefundActivity.KEY_ORDER_ID, refundId);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancelled login, leaves the user here without
		// buying.
		if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
			buy();
		}
	}

	private void buy() {
		// Cancels an earlier buy request so only one order request is pending; the quantity sent
		// is always 1.
		HttpUtil.safeCancelTask(buyTask);
		buyTask = HttpService.executeHttpGet(this, EVENT_BUY, HttpInterface.INSTANCE.buy(),
				"id", product.id, "quantity", "1");
		showBaseDialog(getString(R.string.request_order_details_hints));
	}

	@Override
	protected void onDestroy() {
		HttpUtil.safeCancelTask(productTask);
		HttpUtil.safeCancelTask(remarkTask);
		HttpUtil.safeCancelTask(buyTask);
		super.onDestroy();
	}

	@Override
	public void onExecuteResult(String result, HttpAsyncTask task) {
		switch (task.getEventId()) {
		case EVENT_PRODUCT:
			ProductResponse response = HttpUtil.fromJson(result, ProductResponse.class);
			if (response == null || response.getProductInfo() == null) {
				// A failed fetch shows the error in the loading view and leaves product null, so
				// buy and remark taps do nothing.
				loadingView.showStatus(false, R.string.receive_data_error);
			} else {
				showProduct(response.getProductInfo());
			}
			break;
		case EVENT_REMARK:
			showRemarks(HttpUtil.fromJson(result, UserRemarkResponse.class));
			break;
		case EVENT_BUY:
			// The dialog is dismissed before parsing, so it closes on every outcome.
			dismissBaseDialog();
			SubmitOrderInfo info = HttpUtil.fromJson(result, SubmitOrderInfo.class);
			// A status of "1", ignoring case, means the order was created. Its result is passed as
			// a parcelable under the key that CheckoutOrderActivity reads.
			if (info != null && "1".equalsIgnoreCase(info.status)) {
				Intent intent = new Intent(this, CheckoutOrderActivity.class);
				intent.putExtra("parcelable_key", info.result);
				intent.putExtra("product_name_key", product.getTitle());
				startActivity(intent);
			} else if (info != null && info.error != null) {
				showToast(info.error.mText, Toast.LENGTH_SHORT);
			} else {
				showToast(R.string.request_order_details_error, Toast.LENGTH_SHORT);
			}
			break;
		}
	}

	/**
	 * The summary: the number of remarks and the mean score of the first page.
	 */
	private void showRemarks(UserRemarkResponse response) {
		if (response == null || response.getRemarkWrapper() == null
				|| response.getRemarkWrapper().getPageEntity() == null) {
			// An unusable answer leaves the cell with the plain title set in showProduct.
			return;
		}
		List<UserRemarkData> remarks = response.getRemarkWrapper().getRemarkDataList();
		// For example, scores 4, 5 and 3 give 12 / 3 = 4.0, and an empty list leaves 0.
		float score = 0;
		if (remarks != null && !remarks.isEmpty()) {
			for (UserRemarkData remark : remarks) {
				score += remark.getUserScore();
			}
			score /= remarks.size();
		}
		// The title's count comes from the page entity, while the score averages only the remarks
		// in this response.
		remarkCell.setTitle(getString(R.string.remark_count_format,
				response.getRemarkWrapper().getPageEntity().getCount()));
		remarkCell.setRemarkScore(score);
	}
}
