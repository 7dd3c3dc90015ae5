/*
 * Holds a category list and reshapes it for display by adding or moving an "all" entry to the
 * front. Only describeContents returns content; writeToParcel writes no data.
 */
package com.brivavan.xinyutuan.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CategoryListWrapper implements Parcelable {
	public String status;
	public List<CategoryInfo> result;

	// Prepends an "all" category (id "0") when the list has none
	public void formatCategoryList() {
		// Index -1 also covers an empty list, which searchAllCategory has already replaced with a
		// new ArrayList, so add(0, ...) works.
		int index = searchAllCategory() ;
		if ( index == -1 ) {
			CategoryInfo categoryInfo = new CategoryInfo();
			categoryInfo.id = "0";
			categoryInfo.name = "全部";
			result.add(0, categoryInfo);
		}
	}
	
	public int searchAllCategory(){
		// Side effect: a null or empty result becomes a fresh list, so callers may add to it.
		if (result == null || result.size() == 0) {
			result = new ArrayList<CategoryInfo>();
			return -1;
		}
		for (int i = 0; i < result.size(); i++) {
			CategoryInfo info = result.get(i);
			// Returns the first match, so with duplicates the later ones are ignored.
			if (info.isCategoryAll()) {
				return i;
			}
		}
		return -1;
	}
	
	public boolean isValid() {
		return (result != null && !result.isEmpty());
	}

	public void initSubCategories() {
		for (CategoryInfo categoryInfo : result) {
			categoryInfo.insertSelfCategory();
		}
	}
	public void resortTypeAll() {
		if ( result == null ) {
			return;
		}
		CategoryInfo item = null;
		boolean isFind = false;
		int i = 0;
		// Matching here is by id "0" compared ignoring case, not by isCategoryAll.
		for ( ; i<result.size(); i++  ) {
			CategoryInfo categoryInfo = result.get(i);
			if ( categoryInfo.id.equalsIgnoreCase("0") ) {
				isFind = true;
				item = categoryInfo;
				break;
			}
		}
		// Moves the found entry to the front, e.g. [A, B, all] becomes [all, A, B]. Without a
		// match the order stays as it is.
		if ( isFind ) {
			result.remove(i);
			result.add(0, item);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
