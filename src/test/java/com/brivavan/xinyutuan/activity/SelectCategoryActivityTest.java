/*
 * Checks category selection from two entry points. The home screen's 全部 cell opens
 * SelectCategoryActivity, whose main and sub lists lead to a PublicActivity product list. A
 * category cell opens that list directly, and its menu bar's sort and category dropdowns reload it
 * in place. The dropdownRow helper reads rows from the popup window Robolectric saw open last, so
 * each menu bar button must be clicked before its rows are looked up.
 */
package com.brivavan.xinyutuan.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivavan.xinyutuan.AppTestBase;
import com.brivavan.xinyutuan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SelectCategoryActivityTest extends AppTestBase {

	@Test
	public void allCategoriesCellOpensChosenCategoryList() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		homeCell(home, "全部").performClick();
		SelectCategoryActivity select = next(home);
		ListView main = (ListView) select.findViewById(R.id.main_menu);
		ListView sub = (ListView) select.findViewById(R.id.sub_menu);
		assertEquals(Arrays.asList("全部", "美食", "休闲娱乐", "生活服务", "酒店", "丽人", "手机网页版"), texts(main));

		// a category with children shows them, itself first, and opens nothing yet
		main.getChildAt(1).performClick();
		// Four rows come back: the parent 美食 first, then its three children.
		waitFor(() -> sub.getChildCount() == 4);
		assertEquals(Arrays.asList("美食", "火锅", "自助餐", "小吃快餐"), texts(sub));
		assertNull(shadowOf(select).getNextStartedActivity());
		// Sub row 1 is 火锅, which becomes the title of the list it opens.
		sub.getChildAt(1).performClick();
		PublicActivity list = next(select);
		assertEquals("火锅", list.getTitle().toString());
		assertEquals(Arrays.asList("老北京铜锅涮肉", "川味火锅"), results(list));

		// one without children is chosen at once
		main.getChildAt(3).performClick();
		// Main row 3, 生活服务, has no children, so the click opens its list at once with its single
		// product.
		assertEquals(Arrays.asList("精致洗车"), results(next(select)));
	}

	@Test
	public void menuBarSortAndCategoryChangeTheList() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		homeCell(home, "美食").performClick();
		PublicActivity list;
		// Holding the server object's monitor across these steps keeps the first page loading
		// while the sort changes. The asserted list then holds only the five sorted titles.
		synchronized (server()) {
			// The sort is changed while the first page is still loading.
			list = next(home);
			list.findViewById(R.id.select_order).performClick();
			// Row 2 of the sort dropdown is 价格最高, highest price first, as the button text and the
			// result order show.
			dropdownRow(R.id.select_order, 2).performClick();
		}
		assertEquals("价格最高", ((TextView) list.findViewById(R.id.select_order)).getText().toString());
		assertEquals(Arrays.asList("海鲜自助晚餐", "川味火锅", "老北京铜锅涮肉", "粤式早茶", "卤煮火烧"), results(list));

		list.findViewById(R.id.select_category).performClick();
		// Main row 2 is 休闲娱乐 and its sub row 2 is 电影, which then names the category button.
		dropdownRow(R.id.main_menu, 2).performClick();
		dropdownRow(R.id.sub_menu, 2).performClick();
		assertEquals("电影", ((TextView) list.findViewById(R.id.select_category)).getText().toString());
		assertEquals(Arrays.asList("IMAX电影票", "2D电影票"), results(list));
	}

	/** A row of the list with this id (the list itself for the sort menu) in the open dropdown. */
	private static View dropdownRow(int listId, final int position) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View content = popup.getContentView();
		// The sort dropdown's content is the ListView itself, while the category dropdown holds
		// both main_menu and sub_menu, so listId matters only in the second case.
		final ListView list = (ListView) (content instanceof ListView ? content : content.findViewById(listId));
		// The row at position must exist before getChildAt, which otherwise returns null.
		waitFor(() -> list.getChildCount() > position);
		return list.getChildAt(position);
	}
}
