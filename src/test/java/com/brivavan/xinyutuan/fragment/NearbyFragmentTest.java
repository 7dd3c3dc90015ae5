/*
 * Tests the nearby tab, tab 1 of HomeActivity, with a location set through DeviceLocation. The
 * header label shows that location's address, and products come nearest first. Tapping the label
 * locates again and reloads. The category dropdown narrows the list. With no location, the label
 * shows the failure hint and a pull ends at once. The class-wide AddressGeocoder shadow lets each
 * test supply an address with its coordinates, and the product helper skips header views so that
 * index 0 is the first product.
 */
package com.brivavan.xinyutuan.fragment;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.brivavan.xinyutuan.AppTestBase;
import com.brivavan.xinyutuan.DeviceLocation;
import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.activity.HomeActivity;
import com.brivavan.xinyutuan.bean.ProductInfo;
import com.brivavan.xinyutuan.util.CacheManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = DeviceLocation.AddressGeocoder.class)
public class NearbyFragmentTest extends AppTestBase {

	@Test
	public void listsProductsNearestFirstAndReloadsForANewPlace() {
		// At 小肠陈 in Haidian, the car wash 5 km off comes next.
		DeviceLocation.set(39.999, 116.326, "北京市海淀区中关村大街5号");
		// The location is set before the activity is built, so the tab's first load already has
		// it.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// Idling after the tab switch lets the fragment create its views before they are looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = (ListView) home.findViewById(R.id.nearby_refresh).findViewById(android.R.id.list);
		// The location label is found inside the list view itself.
		final TextView label = (TextView) list.findViewById(R.id.nearby_location);
		waitFor(() -> products(list) == 10);
		assertEquals("北京市海淀区中关村大街5号", label.getText().toString());
		// Product 3 is nearest the Haidian location and product 6 comes next.
		assertEquals("3", product(list, 0).id);
		assertEquals("6", product(list, 1).id);

		// Relocating to the Bund: Shanghai's products come first.
		DeviceLocation.set(31.2304, 121.4737, "上海市黄浦区人民大道100号");
		// Tapping the label locates again, and product 9 coming first shows that the list was
		// reloaded for Shanghai.
		label.performClick();
		waitFor(() -> "9".equals(product(list, 0).id));
		assertEquals("上海市黄浦区人民大道100号", label.getText().toString());
	}

	@Test
	public void categoryFilterListsThatCategoryNearestFirst() {
		DeviceLocation.set(39.999, 116.326, "北京市海淀区中关村大街5号");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = (ListView) home.findViewById(R.id.nearby_refresh).findViewById(android.R.id.list);
		// The dropdown is opened only after the first page is in and CacheManager holds the
		// categories.
		waitFor(() -> products(list) == 10 && CacheManager.INSTANCE.getCategory() != null);

		TextView category = (TextView) home.findViewById(R.id.nearby_menu_bar).findViewById(R.id.select_category);
		category.performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		final ListView main = (ListView) menu.findViewById(R.id.main_menu);
		final ListView sub = (ListView) menu.findViewById(R.id.sub_menu);
		waitFor(() -> main.getChildCount() > 1);
		main.getChildAt(1).performClick();
		waitFor(() -> sub.getChildCount() == 4);
		// 美食 as a whole: its five products, the one here first, then Dongcheng, Shanghai, Guangzhou.
		sub.getChildAt(0).performClick();
		assertEquals("美食", category.getText().toString());
		// Exactly five rows show that the filter replaced the ten rows rather than adding to them.
		waitFor(() -> products(list) == 5);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < 5; i++) {
			ids.add(product(list, i).id);
		}
		// Ids are read by position after the header, so the order checked is the order shown.
		assertEquals(Arrays.asList("3", "2", "1", "9", "12"), ids);
	}

	@Test
	public void saysSoWhenTheDeviceHasNoFix() {
		// No DeviceLocation.set here, so the device reports no location.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) home.findViewById(R.id.nearby_refresh).findViewById(android.R.id.list);
		TextView label = (TextView) list.findViewById(R.id.nearby_location);
		// With no location the label shows location_fail_hint and the list has no products.
		assertEquals(home.getString(R.string.location_fail_hint), label.getText().toString());
		assertEquals(0, products(list));

		// A pull with no fix ends at once: the header does not stay open.
		ViewGroup refresh = (ViewGroup) home.findViewById(R.id.nearby_refresh);
		pull(refresh);
		// Child 0 of the refresh layout, its header, must already be GONE when pull returns.
		assertEquals(View.GONE, refresh.getChildAt(0).getVisibility());
	}

	private static ProductInfo product(ListView list, int index) {
		// getItemAtPosition counts header views, so the header count is added to reach the product
		// at index.
		return (ProductInfo) list.getItemAtPosition(list.getHeaderViewsCount() + index);
	}
}
