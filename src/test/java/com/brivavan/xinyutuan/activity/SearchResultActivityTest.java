package com.brivavan.xinyutuan.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavan.xinyutuan.AppTestBase;
import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.util.HttpInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class SearchResultActivityTest extends AppTestBase {

	@Test
	public void listsMatchingProductsAndLoadsTheNextPageAtTheEnd() {
		// Every seed title holds "仅售": 13 products, 10 a page.
		final ListView list = open("仅售");
		waitFor(() -> products(list) == 10);
		assertEquals("老北京铜锅涮肉", title(list, 0));

		// Reaching the last row asks for page 2, which is appended.
		list.setSelection(list.getCount() - 1);
		waitFor(() -> products(list) == 13);
		list.setSelection(list.getCount() - 1);
		waitFor(() -> list.getLastVisiblePosition() == 12);
		assertEquals("量贩KTV", title(list, list.getChildCount() - 1));
		// Its answer has no app price: the row shows the market price.
		assertEquals(View.VISIBLE, list.getChildAt(list.getChildCount() - 1).findViewById(R.id.product_list_item_market_price).getVisibility());
	}

	@Test
	public void toastsWhenNothingMatchesOrTheServerFails() {
		final String empty = RuntimeEnvironment.getApplication().getString(R.string.receive_data_empty);
		final ListView list = open("没有这种商品");
		waitFor(() -> empty.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, products(list));

		// A path the server does not serve answers 404, which the request reports as a failure.
		HttpInterface.INSTANCE.setDomain(server().url(), "/nowhere?s=");
		final String error = RuntimeEnvironment.getApplication().getString(R.string.receive_data_error);
		final ListView failed = open("仅售");
		waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, products(failed));
	}

	private static ListView open(String key) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
		intent.putExtra(SearchResultActivity.KEY_SEARCH_KEY, key);
		SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		return (ListView) activity.findViewById(R.id.search_refresh).findViewById(android.R.id.list);
	}

	/** Title shown in the row at this child index. */
	private static String title(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.product_list_item_title)).getText().toString();
	}
}
