/*
 * Tests of the product screen and what it leads to: opening a product from a search result and
 * from there its remarks, buying as a logged-out user through login and checkout, the refund
 * button on an order that allows refunds, errors for an unknown product and for a buy the server
 * refuses, and a WeChat payment chosen before the site's pay types arrive. Each test builds its
 * screen from the intent the previous screen started, and waits on text the screen sets once a
 * request has answered. PayPlugin's answer decides whether an Alipay payment counts as done.
 */
package com.brivavan.xinyutuan.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alipay.android.app.PayPlugin;
import com.brivavan.xinyutuan.AppTestBase;
import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.bean.SubmitOrderInfo;
import com.brivavan.xinyutuan.util.HttpInterface;
import com.brivavan.xinyutuan.util.HttpUtil;
import com.brivavan.xinyutuan.util.ShowPayUtils;
import com.brivavan.xinyutuan.util.UserCenter;
import com.brivavan.xinyutuan.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductActivityTest extends AppTestBase {

	@Test
	public void listRowOpensItsProductWhoseRemarksOpenTheRemarkList() {
		Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
		// A search for hot pot returns product 1 first.
		search.putExtra(SearchResultActivity.KEY_SEARCH_KEY, "涮肉");
		Activity results = Robolectric.buildActivity(SearchResultActivity.class, search).setup().get();
		final ListView list = (ListView) results.findViewById(R.id.search_refresh).findViewById(android.R.id.list);
		waitFor(() -> products(list) > 0);
		// The first data row sits after the header views.
		int row = list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(row), row, row);

		final ProductActivity product = next(results);
		assertEquals("老北京铜锅涮肉", text(product, R.id.product_name));
		assertEquals("仅售98元，价值168元双人涮肉套餐", text(product, R.id.product_title));
		assertEquals("¥98.00", text(product, R.id.product_team_price));
		assertTrue(text(product, R.id.product_partner).startsWith("老北京铜锅涮肉（前门店）"));
		// Seed remarks of product 1 score 5 and 4.
		waitFor(() -> text(product, R.id.total_remark_title).equals("查看评价（2条）"));
		// Two remarks scoring 5 and 4 average 4.5.
		assertEquals("4.5", text(product, R.id.total_remark_label));

		product.findViewById(R.id.product_remark_cell).performClick();
		Activity remarks = next(product);
		final ListView remarkList = (ListView) remarks.findViewById(R.id.user_remark_refresh).findViewById(android.R.id.list);
		// The remark list shows the same two remarks.
		waitFor(() -> products(remarkList) == 2);
	}

	@Test
	public void buyingAsksForLoginThenChecksOutAndReportsThePaymentsAnswer() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class);
		intent.putExtra(ProductActivity.KEY_PRODUCT_ID, "3");
		final ProductActivity product = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
		waitFor(() -> text(product, R.id.product_name).equals("卤煮火烧"));

		// Buying while logged out starts LoginActivity instead of checkout.
		product.findViewById(R.id.product_buy).performClick();
		Intent loginIntent = shadowOf(product).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
		login("alice", "alice123");
		// Feeding RESULT_OK back makes the product screen carry on with the purchase.
		shadowOf(product).receiveResult(loginIntent, Activity.RESULT_OK, null);

		waitFor(() -> shadowOf(product).peekNextStartedActivity() != null);
		final Activity checkout = next(product);
		assertEquals("卤煮火烧", text(checkout, R.id.checkout_name));
		// One item of product 3 costs ¥19.00.
		assertEquals("总价：¥19.00", text(checkout, R.id.checkout_total));
		// Alipay is chosen by default.
		assertTrue(((RadioButton) checkout.findViewById(R.id.checkout_alipay)).isChecked());
		checkout.findViewById(R.id.checkout_pay).performClick();
		// Without a set answer the payment plugin does not report a payment, so the result reads
		// not finished.
		waitFor(() -> text(checkout, R.id.checkout_pay_result).equals("支付未完成"));

		// With the paid answer the same button reports success.
		PayPlugin.setAnswer(PayPlugin.RESULT_PAID);
		checkout.findViewById(R.id.checkout_pay).performClick();
		waitFor(() -> text(checkout, R.id.checkout_pay_result).equals("支付成功"));
	}

	@Test
	public void orderAllowingRefundsOffersTheRefundInsteadOfBuying() {
		login("demo", "123456");
		// Tab 2 lists paid, unused orders: the seed's order 1002, whose product 2 allows refunds.
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		orderCell(orders, 2, R.id.order_status).findViewById(R.id.order_status).performClick();
		final Activity product = next(orders);
		waitFor(() -> text(product, R.id.product_name).equals("海鲜自助晚餐"));
		// An order that allows refunds replaces the buy button with the refund button.
		assertEquals(View.GONE, product.findViewById(R.id.product_buy).getVisibility());

		product.findViewById(R.id.product_refund).performClick();
		Activity refund = next(product);
		// The refund form receives the order id 1002.
		assertEquals("1002", refund.getIntent().getStringExtra(RefundActivity.KEY_ORDER_ID));
		assertFalse(refund.isFinishing());
	}

	@Test
	public void unknownProductAndRefusedBuyAreReported() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class);
		intent.putExtra(ProductActivity.KEY_PRODUCT_ID, "999");
		final ProductActivity missing = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
		// For an id the server does not know, the loading label shows the error.
		waitFor(() -> text(missing, R.id.loading_status_label).equals("获取数据失败，请检查网络"));

		// The app believes it is logged in, but the server holds no session for it.
		UserCenter.INSTANCE.setLoginStatus(UserCenter.LoginStatus.UserLogin);
		intent.putExtra(ProductActivity.KEY_PRODUCT_ID, "3");
		final ProductActivity product = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
		waitFor(() -> text(product, R.id.product_name).equals("卤煮火烧"));
		product.findViewById(R.id.product_buy).performClick();
		// The server's refusal shows as a toast, and no checkout starts.
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(product).peekNextStartedActivity());
	}

	@Test
	public void weChatPayChosenBeforeThePayTypesArriveStaysAndAnswersInWXEntryActivity() {
		login("alice", "alice123");
		// An order for product 3 is made straight through the buy request, and its result is
		// passed to checkout.
		String answer = request(HttpInterface.INSTANCE.buy(), "id", "3", "quantity", "1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckoutOrderActivity.class);
		intent.putExtra("parcelable_key", HttpUtil.fromJson(answer, SubmitOrderInfo.class).result);
		intent.putExtra("product_name_key", "卤煮火烧");
		final Activity checkout;
		// The server answers nothing while its lock is held: WeChat pay is chosen before the
		// site's pay types arrive, and they keep it.
		synchronized (server()) {
			checkout = Robolectric.buildActivity(CheckoutOrderActivity.class, intent).setup().get();
			// WeChat pay is chosen while the server still holds back the pay types.
			checkout.findViewById(R.id.checkout_wechat_pay).performClick();
		}
		// Waits until the pay types have arrived, then checks that the choice survived them.
		waitFor(() -> !ShowPayUtils.needGetNetworkPays(checkout));
		assertTrue(((RadioButton) checkout.findViewById(R.id.checkout_wechat_pay)).isChecked());
		checkout.findViewById(R.id.checkout_pay).performClick();

		Intent next = shadowOf(checkout).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), next.getComponent().getClassName());
		// Only create is run: the entry activity reports the payment and finishes from there.
		Activity entry = Robolectric.buildActivity(WXEntryActivity.class, next).create().get();
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
		// The checkout screen's own result label is left empty.
		assertEquals("", text(checkout, R.id.checkout_pay_result));
	}
}
