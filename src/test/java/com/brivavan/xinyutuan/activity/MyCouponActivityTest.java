/*
 * Tests of the coupon screens for the user demo: the list of coupons, the detail screen with its
 * QR code, and the refund form that sends a reason to the server. The first test follows a coupon
 * from list to detail to refund, then rebuilds the list to check that no coupon offers a refund
 * any more. The second test drives RefundActivity directly, with no order id, with an empty reason
 * and with an order the server refuses. The helpers reach the list inside its refresh view, click
 * rows past the header views and decode the QR bitmap with ZXing.
 */
package com.brivavan.xinyutuan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.brivavan.xinyutuan.AppTestBase;
import com.brivavan.xinyutuan.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MyCouponActivityTest extends AppTestBase {

	/**
	 * Titles of demo's two coupons, in the order the list shows them.
	 */
	private static final String BUFFET = "仅售158元，价值238元海鲜自助晚餐1位";
	private static final String HOTEL = "仅售239元，价值458元商务大床房1晚";

	@Test
	public void couponShowsItsQrCodeAndItsRefundReachesTheServer() throws Exception {
		login("demo", "123456");
		Activity coupons = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
		assertEquals(Arrays.asList(BUFFET, HOTEL), coupons(coupons));
		click(coupons, 0);

		Activity detail = next(coupons);
		assertEquals(BUFFET, text(detail, R.id.coupon_title));
		// One coupon for this order, so the counter reads one of one.
		assertEquals("第1张/共1张", text(detail, R.id.coupon_count_label));
		assertEquals("券号：800100020001", text(detail, R.id.security_label));
		Bitmap qr = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.qrcode_image)).getDrawable()).getBitmap();
		// The QR code must encode the same coupon number the security label shows.
		assertEquals("800100020001", decode(qr));

		detail.findViewById(R.id.refund_submit).performClick();
		// The detail screen's refund button opens the refund form for this coupon's order.
		final Activity refund = next(detail);
		((EditText) refund.findViewById(R.id.refund_reason)).setText("计划有变");
		refund.findViewById(R.id.refund_submit).performClick();
		// The refund is sent in the background; the form finishes only after the server accepts
		// it, and only then is the toast checked.
		waitFor(refund::isFinishing);
		assertEquals("退款申请已提交", ShadowToast.getTextOfLatestToast());

		// Refunded now, as the hotel coupon was already: neither offers a refund any more.
		coupons = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
		assertEquals(Arrays.asList(BUFFET, HOTEL), coupons(coupons));
		for (int i = 0; i < 2; i++) {
			click(coupons, i);
			// Hidden as INVISIBLE, not GONE, on both coupons once refunded.
			assertEquals(View.INVISIBLE, next(coupons).findViewById(R.id.refund_submit).getVisibility());
		}
	}

	@Test
	public void refundNeedsAReasonAndReportsTheServersRefusal() {
		login("demo", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RefundActivity.class);
		// Without an order id the refund form finishes as soon as it is set up.
		assertTrue(Robolectric.buildActivity(RefundActivity.class, intent).setup().get().isFinishing());

		// Order 1003 is used already.
		intent.putExtra(RefundActivity.KEY_ORDER_ID, "1003");
		final RefundActivity refund = Robolectric.buildActivity(RefundActivity.class, intent).setup().get();
		refund.findViewById(R.id.refund_submit).performClick();
		assertEquals("请输入退款原因", ShadowToast.getTextOfLatestToast());
		// No dialog shows, since an empty reason stops the submit before any request.
		assertNull(ShadowDialog.getLatestDialog());

		((EditText) refund.findViewById(R.id.refund_reason)).setText("不想去了");
		refund.findViewById(R.id.refund_submit).performClick();
		waitFor(() -> "该订单不能退款".equals(ShadowToast.getTextOfLatestToast()));
		// After the server's refusal the form stays open so the user can see the message.
		assertFalse(refund.isFinishing());
	}

	/** Waits for the coupon list and gives the titles its rows show. */
	private static List<String> coupons(Activity activity) {
		final ListView list = list(activity);
		// Waits until at least one product row has arrived before reading titles.
		waitFor(() -> products(list) > 0);
		return rowTexts(list, R.id.coupon_title);
	}

	private static void click(Activity activity, int index) {
		ListView list = list(activity);
		// Item positions count the header views, so index 0 maps to the first row after them;
		// getChildAt assumes the list is scrolled to the top.
		int row = list.getHeaderViewsCount() + index;
		list.performItemClick(list.getChildAt(row), row, row);
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.my_coupon_refresh).findViewById(android.R.id.list);
	}

	private static String decode(Bitmap bitmap) throws Exception {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		// Copies the ARGB pixels row by row, with a stride of the bitmap width, into one array.
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		// Luminance is binarized and decoded; QRCodeReader throws when it finds no code, which
		// fails the test.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}
}
