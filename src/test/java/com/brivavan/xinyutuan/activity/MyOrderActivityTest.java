package com.brivavan.xinyutuan.activity;

import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavan.xinyutuan.AppTestBase;
import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.bean.OrderItemData;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MyOrderActivityTest extends AppTestBase {

	private static final String HOTPOT = "仅售98元，价值168元双人涮肉套餐";
	private static final String KTV = "仅售68元，价值198元小包欢唱3小时";
	private static final String MOVIE = "仅售29.9元，价值80元2D电影票1张";

	@Test
	public void showsFiveTabsAndEachTabsOrders() {
		login("demo", "123456");
		final MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ActionBar actionBar = activity.getSupportActionBar();
		List<String> tabs = new ArrayList<String>();
		for (int i = 0; i < actionBar.getTabCount(); i++) {
			tabs.add(actionBar.getTabAt(i).getText().toString());
		}
		assertEquals(Arrays.asList("全部", "未付款", "未消费", "已消费", "退款单"), tabs);

		// The first tab lists all of demo's orders, the unpaid one among them.
		waitFor(() -> orders(activity).size() >= 5);
		assertTrue(orders(activity).containsAll(Arrays.asList(HOTPOT, KTV, MOVIE)));

		// Tapping the tab swaps in that type's list: only the used orders.
		assertTrue(click(activity.getWindow().getDecorView(), "已消费"));
		waitFor(() -> shown(activity).equals(Arrays.asList(MOVIE, KTV)));

		// Back on the first tab its list is shown again as it was.
		assertTrue(click(activity.getWindow().getDecorView(), "全部"));
		waitFor(() -> orders(activity).contains(HOTPOT));
	}

	private static ListView list(MyOrderActivity activity) {
		return (ListView) activity.findViewById(R.id.my_order_refresh).findViewById(android.R.id.list);
	}

	/** Titles of all orders the shown tab's list holds. */
	private static List<String> orders(MyOrderActivity activity) {
		ListView list = list(activity);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof OrderItemData) {
				titles.add(((OrderItemData) item).getTitle());
			}
		}
		return titles;
	}

	/** Order titles on screen in the shown tab's list. */
	private static List<String> shown(MyOrderActivity activity) {
		ListView list = list(activity);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.order_title);
			if (title != null) {
				titles.add(title.getText().toString());
			}
		}
		return titles;
	}

	/** Clicks the clickable view holding a text view with this text (a tab). */
	private static boolean click(View view, String text) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				if (view.isClickable() && child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
					return view.performClick();
				}
				if (click(child, text)) {
					return true;
				}
			}
		}
		return false;
	}
}
