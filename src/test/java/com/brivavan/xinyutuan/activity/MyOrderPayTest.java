/*
 * Tests that the order list's buttons lead on correctly for the user demo: an unpaid order's pay
 * button opens checkout for that order, and a refunding order's status opens its product without
 * buy or refund buttons. orderCell picks the tab and the row holding the given view, and the
 * checkout screen is then built from the intent the order list started.
 */
package com.brivavan.xinyutuan.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brivavan.xinyutuan.AppTestBase;
import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.bean.SubmitOrderInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyOrderPayTest extends AppTestBase {

	@Test
	public void unpaidOrdersPayButtonOpensCheckoutForThatOrder() {
		login("demo", "123456");
		// Tab 1 lists unpaid orders: the seed's order 1001, two of product 1 at 98.
		final MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		View cell = orderCell(orders, 1, R.id.order_payment);
		// An unpaid order shows the pay button in place of its status.
		assertEquals(View.GONE, cell.findViewById(R.id.order_status).getVisibility());
		cell.findViewById(R.id.order_payment).performClick();
		// The checkout start may come after a request, so the test waits for it.
		waitFor(() -> shadowOf(orders).peekNextStartedActivity() != null);
		Intent next = shadowOf(orders).getNextStartedActivity();
		assertEquals(CheckoutOrderActivity.class.getName(), next.getComponent().getClassName());
		// The order travels to checkout as a parcelable under "parcelable_key".
		assertEquals("1001", ((SubmitOrderInfo.OrderInfo) next.getParcelableExtra("parcelable_key")).orderid);

		Activity checkout = Robolectric.buildActivity(CheckoutOrderActivity.class, next).setup().get();
		assertEquals("仅售98元，价值168元双人涮肉套餐", text(checkout, R.id.checkout_name));
		assertEquals("数量：2", text(checkout, R.id.checkout_quantity));
		// Two at ¥98.00 each gives ¥196.00.
		assertEquals("总价：¥196.00", text(checkout, R.id.checkout_total));
	}

	@Test
	public void refundingOrdersStatusOpensItsProductWithoutOfferingTheRefundAgain() {
		login("demo", "123456");
		// Tab 4 lists refunds: the seed's order 1005, product 7, which allows refunds.
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		View cell = orderCell(orders, 4, R.id.order_status);
		assertEquals(orders.getString(R.string.refunding), ((TextView) cell.findViewById(R.id.order_status)).getText().toString());
		cell.findViewById(R.id.order_status).performClick();
		final Activity product = next(orders);
		waitFor(() -> text(product, R.id.product_name).equals("商务大床房"));
		// A refunding order offers neither a second refund nor a purchase on its product.
		assertEquals(View.GONE, product.findViewById(R.id.product_refund).getVisibility());
		assertEquals(View.GONE, product.findViewById(R.id.product_buy).getVisibility());
	}
}
