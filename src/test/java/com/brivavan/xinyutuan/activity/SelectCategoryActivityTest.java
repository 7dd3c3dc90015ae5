package com.brivavan.xinyutuan.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivavan.xinyutuan.AppTestBase;
import com.brivavan.xinyutuan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.brivavan.xinyutuan.activity.SearchActivityTest.next;
import static com.brivavan.xinyutuan.activity.SearchActivityTest.results;
import static com.brivavan.xinyutuan.activity.SearchActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SelectCategoryActivityTest extends AppTestBase {

	@Test
	public void allCategoriesCellOpensChosenCategoryList() {
		HomeActivity home = home();
		homeCell(home, "手机网页版").performClick();
		assertEquals(Html5Activity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		homeCell(home, "全部").performClick();
		SelectCategoryActivity select = next(home, SelectCategoryActivity.class);
		ListView main = (ListView) select.findViewById(R.id.main_menu);
		ListView sub = (ListView) select.findViewById(R.id.sub_menu);
		assertEquals(Arrays.asList("全部", "美食", "休闲娱乐", "生活服务", "酒店", "丽人", "手机网页版"), texts(main));

		// a category with children shows them, itself first, and opens nothing yet
		main.getChildAt(1).performClick();
		waitFor(() -> sub.getChildCount() == 4);
		assertEquals(Arrays.asList("美食", "火锅", "自助餐", "小吃快餐"), texts(sub));
		assertNull(shadowOf(select).getNextStartedActivity());
		sub.getChildAt(1).performClick();
		PublicActivity list = next(select, PublicActivity.class);
		assertEquals("火锅", list.getTitle().toString());
		assertEquals(Arrays.asList("老北京铜锅涮肉", "川味火锅"), results(list));

		// one without children is chosen at once
		main.getChildAt(3).performClick();
		assertEquals(Arrays.asList("精致洗车"), results(next(select, PublicActivity.class)));
	}

	@Test
	public void menuBarSortAndCategoryChangeTheList() {
		HomeActivity home = home();
		homeCell(home, "美食").performClick();
		PublicActivity list = next(home, PublicActivity.class);
		assertEquals(5, results(list).size());

		list.findViewById(R.id.select_order).performClick();
		dropdownRow(R.id.select_order, 2).performClick();
		assertEquals("价格最高", ((TextView) list.findViewById(R.id.select_order)).getText().toString());
		assertEquals(Arrays.asList("海鲜自助晚餐", "川味火锅", "老北京铜锅涮肉", "粤式早茶", "卤煮火烧"), results(list));

		list.findViewById(R.id.select_category).performClick();
		dropdownRow(R.id.main_menu, 2).performClick();
		dropdownRow(R.id.sub_menu, 2).performClick();
		assertEquals("电影", ((TextView) list.findViewById(R.id.select_category)).getText().toString());
		assertEquals(Arrays.asList("IMAX电影票", "2D电影票"), results(list));
	}

	private static HomeActivity home() {
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> {
			View categories = home.findViewById(R.id.home_category_layout);
			return categories != null && ((ViewGroup) categories).getChildCount() > 0;
		});
		return home;
	}

	/** The home grid cell showing this category name. */
	private static View homeCell(HomeActivity home, String name) {
		ViewGroup rows = (ViewGroup) home.findViewById(R.id.home_category_layout);
		for (int r = 0; r < rows.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(r);
			for (int i = 0; i < row.getChildCount(); i++) {
				TextView label = (TextView) row.getChildAt(i).findViewById(R.id.home_category_item_label);
				if (name.equals(label.getText().toString())) {
					return row.getChildAt(i);
				}
			}
		}
		throw new AssertionError("no home cell " + name);
	}

	/** A row of the list with this id (the list itself for the sort menu) in the open dropdown. */
	private static View dropdownRow(int listId, final int position) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View content = popup.getContentView();
		final ListView list = (ListView) (content instanceof ListView ? content : content.findViewById(listId));
		waitFor(() -> list.getChildCount() > position);
		return list.getChildAt(position);
	}
}
