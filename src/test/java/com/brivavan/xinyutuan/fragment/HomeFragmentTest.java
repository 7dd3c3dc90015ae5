/*
 * Tests the home tab of HomeActivity against the seeded server. It covers the category cells, the
 * first page of ten products, and paging to thirteen on scroll. It also checks that slides keep
 * advancing after the tab is shown again, that saved credentials log in, that switching city
 * reloads the list, and that a location arriving late reloads it. Tests that read the list first
 * advance the main looper 5 s, because without a location the first page waits that long. The
 * texts helper gathers labels from nested category views in layout order.
 */
package com.brivavan.xinyutuan.fragment;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.brivavan.xinyutuan.AppTestBase;
import com.brivavan.xinyutuan.DeviceLocation;
import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.activity.HomeActivity;
import com.brivavan.xinyutuan.util.CacheManager;
import com.brivavan.xinyutuan.util.UserCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends AppTestBase {

	@Test
	public void showsServerCategoriesAndPagesProducts() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Without a location fix the home tab loads page 1 after 5 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		final ListView list = (ListView) home.findViewById(R.id.search_refresh)
				.findViewById(android.R.id.list);
		final ViewGroup categories = (ViewGroup) home.findViewById(R.id.home_category_layout);
		// Both the ten products and the category cells must be in before anything is asserted.
		waitFor(() -> products(list) == 10 && categories.getChildCount() > 0);

		assertEquals(Arrays.asList("全部", "美食", "休闲娱乐", "生活服务", "酒店", "丽人", "手机网页版"),
				texts(categories, R.id.home_category_item_label));
		assertEquals("老北京铜锅涮肉", titles(list).get(0));

		// Scrolling to the last row loads page 2, the last three of the seed's 13 products.
		list.setSelection(list.getCount() - 1);
		waitFor(() -> products(list) == 13);
		// Indices 11 and 12 are the last two of the thirteen rows, so page 2 was appended after
		// page 1.
		assertEquals(Arrays.asList("粤式早茶", "量贩KTV"), titles(list).subList(11, 13));
	}

	@Test
	public void slidesGoOnTurningWhenTheHomeTabIsShownAgain() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final ViewPager slides = (ViewPager) home.findViewById(R.id.home_view_pager);
		waitFor(() -> slides.getAdapter() != null && slides.getAdapter().getCount() > 1);
		TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
		// Switching to tab 3 and back hides the home tab and shows it again. Afterwards the pager
		// must still turn by exactly one item in 4 s, for example from item 2 to item 3.
		tabs.setCurrentTab(3);
		tabs.setCurrentTab(0);
		shadowOf(Looper.getMainLooper()).idle();
		int shown = slides.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(shown + 1, slides.getCurrentItem());
	}

	@Test
	public void savedCredentialsLogInWhenTheHomeTabOpens() {
		// Credentials are written before HomeActivity is built, so the home tab finds them when it
		// opens.
		UserCenter.writeUserConfig(RuntimeEnvironment.getApplication(), "demo", "123456");
		Robolectric.buildActivity(HomeActivity.class).setup();
		waitFor(() -> UserCenter.INSTANCE.isUserLogin());
		assertEquals("demo", UserCenter.INSTANCE.getUserInfo().getUsername());
		// Besides logging in, the test asserts through assertInNoUrl that "pwd" appears in no URL.
		assertInNoUrl("pwd");
	}

	@Test
	public void choosingAnotherCityReloadsThatCitysProducts() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		final ListView list = (ListView) home.findViewById(R.id.search_refresh)
				.findViewById(android.R.id.list);
		// The city popup is opened only after the first page is in and CacheManager holds the city
		// list.
		waitFor(() -> products(list) == 10 && CacheManager.INSTANCE.getCityList() != null);

		TextView city = (TextView) home.findViewById(R.id.select_city);
		city.performClick();
		final GridView cities = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.select_city_gd);
		// The grid has four cells: all cities, then 北京, 上海, 广州, so index 2 is 上海.
		waitFor(() -> cities.getChildCount() == 4);
		// Holding the server object's monitor keeps page 2 of all cities loading until the city
		// has been chosen. The final list must therefore show no rows from that page.
		synchronized (server()) {
			// Page 2 of all cities is still loading when the city is chosen.
			list.setSelection(list.getCount() - 1);
			// Idling runs the scroll handling, so the page-2 request is already under way before
			// the city click.
			shadowOf(Looper.getMainLooper()).idle();
			// All cities, 北京, 上海, 广州: Shanghai has three of the seed's products.
			cities.getChildAt(2).performClick();
		}
		assertEquals("已切换城市", ShadowToast.getTextOfLatestToast());
		assertEquals("上海", city.getText().toString());
		// Only Shanghai's three titles may remain, with nothing appended from the page-2 request.
		waitFor(() -> titles(list).equals(Arrays.asList("川味火锅", "IMAX电影票", "江景双床房")));
	}

	@Test
	@Config(shadows = DeviceLocation.AddressGeocoder.class)
	public void aFixAfterLoadingWithoutOneReloadsTheFirstPage() {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		final ListView list = (ListView) controller.get().findViewById(R.id.search_refresh)
				.findViewById(android.R.id.list);
		waitFor(() -> products(list) == 10);
		list.setSelection(list.getCount() - 1);
		waitFor(() -> products(list) == 13);

		// Back on the screen, the device has a fix now: page 1 replaces the two pages.
		DeviceLocation.set(39.999, 116.326, "北京市海淀区中关村大街5号");
		// Pausing and resuming stands in for leaving the screen and coming back. The location now
		// present makes page 1 replace both pages, so thirteen rows drop to ten.
		controller.pause().resume();
		waitFor(() -> products(list) == 10);
	}

	/** Texts of the views with this id, in layout order. */
	private static List<String> texts(View view, int id) {
		List<String> found = new ArrayList<String>();
		// A view with the id adds its text and is not searched further. Otherwise every child is
		// searched in order, which keeps the result in layout order.
		if (view.getId() == id) {
			found.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				found.addAll(texts(group.getChildAt(i), id));
			}
		}
		return found;
	}
}
