/*
 * Builds a two-list category picker from the category JSON held in the cache, with icons for the
 * main list read from a resource array. Tapping a main category fills the sub list with its
 * children and, when it has none, chooses it at once. Tapping a sub-category chooses that one.
 * Choosing stores the category in CacheManager and opens either the HTML5 page or PublicActivity.
 * If the cached data is unusable, both lists stay empty and the data-error toast is shown.
 */
package com.brivavan.xinyutuan.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.widget.ListView;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.adapter.MenuCategoryAdapter;
import com.brivavan.xinyutuan.bean.CategoryInfo;
import com.brivavan.xinyutuan.bean.CategoryListWrapper;
import com.brivavan.xinyutuan.util.CacheManager;
import com.brivavan.xinyutuan.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * All categories the home page cached, main ones beside the sub-categories of the checked one. A
 * main category without children, or a sub-category, is chosen and opens PublicActivity.
 */
public class SelectCategoryActivity extends BaseActivity {
	/**
	 * Kept as a field because showSubCategories refills it; the main adapter lives only in
	 * onCreate.
	 */
	private MenuCategoryAdapter subAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableBackBehavior();
		setContentView(R.layout.category_drop_down);
		setTitle(R.string.select_category_title);
		MenuCategoryAdapter mainAdapter = new MenuCategoryAdapter(this, MenuCategoryAdapter.MenuType.MainMenu);
		subAdapter = new MenuCategoryAdapter(this, MenuCategoryAdapter.MenuType.SubMenu);
		List<Integer> iconList = new ArrayList<Integer>();
		TypedArray typedArray = getResources().obtainTypedArray(R.array.menu_category_icons);
		for (int i = 0; i < typedArray.length(); ++i) {
			// An entry that is not a resource falls back to id 0.
			iconList.add(typedArray.getResourceId(i, 0));
		}
		// A TypedArray must be recycled once its values are read.
		typedArray.recycle();
		mainAdapter.setIconList(iconList);
		mainAdapter.setOnMenuCategorySelectListener(new MenuCategoryAdapter.OnMenuCategorySelectListener() {
			@Override
			public void onMenuCategorySelect(int index, CategoryInfo categoryInfo) {
				// The sub list is refilled first, so a childless main category shows an empty sub
				// list when it is chosen.
				showSubCategories(categoryInfo);
				if (categoryInfo.getSubClasss().isEmpty()) {
					selectCategory(categoryInfo);
				}
			}
		});
		subAdapter.setOnMenuCategorySelectListener(new MenuCategoryAdapter.OnMenuCategorySelectListener() {
			@Override
			public void onMenuCategorySelect(int index, CategoryInfo categoryInfo) {
				selectCategory(categoryInfo);
			}
		});
		((ListView) findViewById(R.id.main_menu)).setAdapter(mainAdapter);
		((ListView) findViewById(R.id.sub_menu)).setAdapter(subAdapter);

		// Parsed as HomeFragment parses the answer it cached.
		CategoryListWrapper wrapper = HttpUtil.fromJson(CacheManager.INSTANCE.getCategory(),
				CategoryListWrapper.class);
		if (wrapper == null || !wrapper.isValid()) {
			onReceiveDataError();
			return;
		}
		wrapper.formatCategoryList();
		wrapper.initSubCategories();
		mainAdapter.setAdapterData(wrapper.result);
		// Shows the first main category's children without choosing it, so nothing opens until a
		// tap.
		showSubCategories(wrapper.result.get(0));
	}

	/** No sub row is checked until one is chosen. */
	private void showSubCategories(CategoryInfo categoryInfo) {
		subAdapter.setAdapterData(categoryInfo.getSubClasss());
		subAdapter.setCheckedItem(-1);
	}

	private void selectCategory(CategoryInfo categoryInfo) {
		// The choice is stored in the cache before the next screen starts.
		CacheManager.INSTANCE.setSelectCategory(categoryInfo);
		// As on the home page, "999" is the HTML5 site.
		startActivity(new Intent(this, Html5Activity.Html5Id.equals(categoryInfo.id)
				? Html5Activity.class : PublicActivity.class));
	}
}
