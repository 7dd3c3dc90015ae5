/*
 * Tests of the favourites list of the user alice, who holds twelve favourites that the server
 * sends ten to a page. Scrolling to the last row asks for the next page, pulling the refresh view
 * reloads page one, and closing the screen while a page loads must stop the animated loading dots
 * in the footer. Each test reaches the list through the refresh view and waits on the number of
 * product rows.
 */
package com.brivavan.xinyutuan.activity;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavan.xinyutuan.AppTestBase;
import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.bean.MyFavoriteData;
import com.brivavan.xinyutuan.util.HttpInterface;
import com.brivavan.xinyutuan.views.LoadingLabel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyFavoriteActivityTest extends AppTestBase {

	@Test
	public void loadsTheNextPageWhenTheLastRowShowsAndOpensAFavourite() {
		// alice keeps 12 favourites, the seed products 1 to 12; the server pages them by 10.
		login("alice", "alice123");
		MyFavoriteActivity activity = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
		final ListView list = list(activity);
		waitFor(() -> products(list) == 10);
		// The last row is not yet visible, so no second page has been asked for.
		assertTrue(list.getLastVisiblePosition() < list.getCount() - 1);
		// Product 1: ¥98.00, once ¥168.00.
		assertEquals("¥168.00", rowTexts(list, R.id.product_list_item_market_price).get(0));

		// Showing the last row is what triggers the request for page 2.
		list.setSelection(list.getCount() - 1);
		waitFor(() -> products(list) == 12);
		// Position 11 is the twelfth favourite, product 12.
		assertEquals("12", ((MyFavoriteData) list.getItemAtPosition(11)).getTeamId());

		// The click passes product 12's id on to ProductActivity.
		list.performItemClick(null, 11, 11);
		assertEquals("12", shadowOf(activity).getNextStartedActivity().getStringExtra(ProductActivity.KEY_PRODUCT_ID));
	}

	@Test
	public void pullingDownReloadsTheFirstPage() {
		login("alice", "alice123");
		MyFavoriteActivity activity = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
		final ListView list = list(activity);
		waitFor(() -> products(list) == 10);
		list.setSelection(list.getCount() - 1);
		waitFor(() -> products(list) == 12);
		list.setSelection(0);
		// Scrolls back to the top and runs pending main-thread work so the pull that follows
		// starts from a settled list.
		shadowOf(Looper.getMainLooper()).idle();

		// A refresh that fails keeps the paging: the end of the list loads nothing again.
		HttpInterface.INSTANCE.setDomain("http://127.0.0.1:1", "/appapi/api.php?s=");
		pull(activity.findViewById(R.id.my_favorite_refresh));
		waitFor(() -> activity.getString(R.string.receive_data_error).equals(ShadowToast.getTextOfLatestToast()));
		// The real server address is restored before the next request.
		HttpInterface.INSTANCE.setDomain(server().url(), "/appapi/api.php?s=");
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		waitForRequests();
		// The two pages stay as they were: the failed refresh neither cleared nor duplicated rows.
		assertEquals(12, products(list));
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();

		// A refresh replaces the two pages with page 1.
		pull(activity.findViewById(R.id.my_favorite_refresh));
		waitFor(() -> products(list) == 10);
		// After the refresh the list begins again with product 1.
		assertEquals("1", ((MyFavoriteData) list.getItemAtPosition(0)).getTeamId());
	}

	@Test
	public void closingWhileAPageLoadsStopsTheFooterDots() {
		login("alice", "alice123");
		TextView label;
		// The server answers nothing while its lock is held: the screen closes with page 1 loading.
		synchronized (server()) {
			ActivityController<MyFavoriteActivity> controller = Robolectric.buildActivity(MyFavoriteActivity.class).setup();
			shadowOf(Looper.getMainLooper()).idle();
			// The footer's LoadingLabel holds the text whose dots change while a page loads.
			label = (TextView) views(list(controller.get()), LoadingLabel.class).get(0).getChildAt(0);
			controller.pause().stop().destroy();
		}
		String shown = label.getText().toString();
		// Three seconds of main-looper time would change the dots if the animation still ran; the
		// same text shows it stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(shown, label.getText().toString());
	}

	private static ListView list(MyFavoriteActivity activity) {
		return (ListView) activity.findViewById(R.id.my_favorite_refresh).findViewById(android.R.id.list);
	}
}
