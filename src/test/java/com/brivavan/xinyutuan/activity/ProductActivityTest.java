package com.brivavan.xinyutuan.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductActivityTest extends AppTestBase {

	@Test
	public void listRowOpensItsProductWhoseRemarksOpenTheRemarkList() {
		Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
		search.putExtra(SearchResultActivity.KEY_SEARCH_KEY, "涮肉");
		Activity results = Robolectric.buildActivity(SearchResultActivity.class, search).setup().get();
		final ListView list = (ListView) results.findViewById(R.id.search_refresh).findViewById(android.R.id.list);
		waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		int row = list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(row), row, row);

		final ProductActivity product = (ProductActivity) open(results);
		assertEquals("老北京铜锅涮肉", text(product, R.id.product_name));
		assertEquals("仅售98元，价值168元双人涮肉套餐", text(product, R.id.product_title));
		assertEquals("¥98.00", text(product, R.id.product_team_price));
		assertTrue(text(product, R.id.product_partner).startsWith("老北京铜锅涮肉（前门店）"));
		// Seed remarks of product 1 score 5 and 4.
		waitFor(() -> text(product, R.id.total_remark_title).equals("查看评价（2条）"));
		assertEquals("4.5", text(product, R.id.total_remark_label));

		product.findViewById(R.id.product_remark_cell).performClick();
		Activity remarks = open(product);
		final ListView remarkList = (ListView) remarks.findViewById(R.id.user_remark_refresh).findViewById(android.R.id.list);
		waitFor(() -> remarkList.getCount() - remarkList.getFooterViewsCount() == 2);
	}

	@Test
	public void buyingAsksForLoginThenChecksOutAndReportsTheUnpaidAnswer() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class);
		intent.putExtra(ProductActivity.KEY_PRODUCT_ID, "3");
		final ProductActivity product = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
		waitFor(() -> text(product, R.id.product_name).equals("卤煮火烧"));

		product.findViewById(R.id.product_buy).performClick();
		Intent loginIntent = shadowOf(product).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
		login("alice", "alice123");
		shadowOf(product).receiveResult(loginIntent, Activity.RESULT_OK, null);

		waitFor(() -> shadowOf(product).peekNextStartedActivity() != null);
		final Activity checkout = open(product);
		assertEquals("卤煮火烧", text(checkout, R.id.checkout_name));
		assertEquals("总价：¥19.00", text(checkout, R.id.checkout_total));
		assertTrue(((RadioButton) checkout.findViewById(R.id.checkout_alipay)).isChecked());
		checkout.findViewById(R.id.checkout_pay).performClick();
		waitFor(() -> text(checkout, R.id.checkout_pay_result).equals("支付未完成"));
	}

	@Test
	public void unknownProductAndRefusedBuyAreReported() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class);
		intent.putExtra(ProductActivity.KEY_PRODUCT_ID, "999");
		final ProductActivity missing = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
		waitFor(() -> text(missing, R.id.loading_status_label).equals("获取数据失败，请检查网络"));

		// The app believes it is logged in, but the server holds no session for it.
		UserCenter.INSTANCE.setLoginStatus(UserCenter.LoginStatus.UserLogin);
		intent.putExtra(ProductActivity.KEY_PRODUCT_ID, "3");
		final ProductActivity product = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
		waitFor(() -> text(product, R.id.product_name).equals("卤煮火烧"));
		product.findViewById(R.id.product_buy).performClick();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(product).peekNextStartedActivity());
	}

	@Test
	public void weChatPayAnswersInWXEntryActivityAsNotPaid() {
		login("alice", "alice123");
		String answer = request(HttpInterface.INSTANCE.buy(), "id", "3", "quantity", "1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckoutOrderActivity.class);
		intent.putExtra("parcelable_key", HttpUtil.fromJson(answer, SubmitOrderInfo.class).result);
		intent.putExtra("product_name_key", "卤煮火烧");
		final Activity checkout = Robolectric.buildActivity(CheckoutOrderActivity.class, intent).setup().get();
		// The site's pay types arrive first, so they cannot undo the choice below.
		waitFor(() -> !ShowPayUtils.needGetNetworkPays(checkout));
		checkout.findViewById(R.id.checkout_wechat_pay).performClick();
		checkout.findViewById(R.id.checkout_pay).performClick();

		Intent next = shadowOf(checkout).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), next.getComponent().getClassName());
		Activity entry = Robolectric.buildActivity(WXEntryActivity.class, next).create().get();
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
		assertEquals("", text(checkout, R.id.checkout_pay_result));
	}

	/** Launches what the activity started last. */
	static Activity open(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	static String text(Activity activity, int id) {
		View view = activity.findViewById(id);
		return ((TextView) view).getText().toString();
	}
}
