/*
 * Shows a horizontal bar with two labels that open dropdown popups: a two-level category list,
 * made of main and sub lists in one panel, and a single sort-order list. Category data is parsed
 * from the JSON string in CacheManager when the bar is built, and again when the category menu
 * opens if nothing was loaded yet; the entry with id "0" is moved to the front. Each adapter
 * reports picks through a MenuSelectedListener tagged with a menu id. That listener updates the
 * bar text and the cached categoryId or orderKey, and notifies OnOptionChangedListener only when
 * the value really changes. setWillSelect stores a category to preselect, which the next opening
 * of the category menu turns into main and sub row indices.
 */
package com.brivavan.xinyutuan.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.adapter.MenuCategoryAdapter;
import com.brivavan.xinyutuan.adapter.MenuSortAdapter;
import com.brivavan.xinyutuan.bean.CategoryInfo;
import com.brivavan.xinyutuan.bean.CategoryListWrapper;
import com.brivavan.xinyutuan.bean.SortOrderData;
import com.brivavan.xinyutuan.util.CacheManager;
import com.brivavan.xinyutuan.util.HttpUtil;
import com.brivavan.xinyutuan.util.PopupWindowUtil;
import com.brivavan.xinyutuan.util.UIKit;

import java.util.ArrayList;
import java.util.List;

/**
 * 类别菜单选择控件。
 */
public class CategoryMenuBar extends LinearLayout implements View.OnClickListener {

    /**
     * Menu ids let one listener class tell apart events from the main, sub and sort adapters.
     */
    private final static int ID_MAIN_MENU = 1;
    private final static int ID_SUB_MENU = 2;
    private final static int ID_SORT_MENU = 3;

    private OnOptionChangedListener onOptionChangedListener;

    private List<CategoryInfo> categoryInfoList;

    private View categoryMenu;
    private ListView mainMenu;
    private ListView subMenu;
    private ListView sortMenu;
    private TextView selectCategory;
    private TextView selectOrder;

    private MenuCategoryAdapter mainAdapter;
    private MenuCategoryAdapter subAdapter;
    private MenuSortAdapter sortAdapter;

    /**
     * Main-list row to check when the category menu reopens; it is updated on a final pick or by a
     * preselection.
     */
    private int lastSelectedIndex = 0;
    /**
     * Sub-list row to check on reopen; -1 means none is saved, and then no sub row is checked.
     */
    private int lastSelectedSubIndex = -1;

    /**
     * Pending preselection from setWillSelect; showCategoryMenu applies it once and then clears
     * it.
     */
    private CategoryInfo willSelect;

    /**
     * Measured once in initSortMenuData and used as the sort popup's height.
     */
    private int sortMenuHeight;

    // categoryId 和 orderKey 两个字段作为缓存需要维护好它们的状态，同步外部的信息变化。
    private String categoryId = "0";
    /**
     * Starting sort key; it changes only when a picked key differs from it, ignoring case.
     */
    private String orderKey = "sort_order";

    /**
     * Category popup height; it stays 0 until setDropdownHeight is called.
     */
    private int dropdownHeight;

    public enum SelectMode {
        SELECT_MODE_CATEGORY,
        SELECT_MODE_ALL
    }

    public CategoryMenuBar(Context context) {
        super(context);
        initView();
    }

    public CategoryMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CategoryMenuBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Only the category mode changes anything: it hides the sort label and its divider, and
     * SELECT_MODE_ALL does not make them visible again.
     */
    public void setSelectMode(SelectMode selectMode) {
        if (selectMode == SelectMode.SELECT_MODE_CATEGORY) {
            findViewById(R.id.select_divider).setVisibility(GONE);
            findViewById(R.id.select_order).setVisibility(GONE);
        }
    }

    public void setOnOptionChangedListener(OnOptionChangedListener onOptionChangedListener) {
        this.onOptionChangedListener = onOptionChangedListener;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getOrderKey() {
        return orderKey;
    }

    public void setDropdownHeight(int height) {
        dropdownHeight = height;
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);

        // Inflates into this bar, so findViewById on the bar finds both labels.
        inflate(getContext(), R.layout.category_menu_bar, this);
        selectCategory = (TextView) findViewById(R.id.select_category);
        selectCategory.setOnClickListener(this);

        selectOrder = (TextView) findViewById(R.id.select_order);
        selectOrder.setOnClickListener(this);

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // The dropdown panels are inflated with no parent, because they serve as popup content and
        // are not children of the bar.
        categoryMenu = layoutInflater.inflate(R.layout.category_drop_down, null);
        mainMenu = (ListView) categoryMenu.findViewById(R.id.main_menu);
        mainAdapter = new MenuCategoryAdapter(getContext(), MenuCategoryAdapter.MenuType.MainMenu);
        mainAdapter.setOnMenuCategorySelectListener(new MenuSelectedListener(ID_MAIN_MENU));
        mainMenu.setAdapter(mainAdapter);

        subMenu = (ListView) categoryMenu.findViewById(R.id.sub_menu);
        subAdapter = new MenuCategoryAdapter(getContext(), MenuCategoryAdapter.MenuType.SubMenu);
        subAdapter.setOnMenuCategorySelectListener(new MenuSelectedListener(ID_SUB_MENU));
        subMenu.setAdapter(subAdapter);

        sortMenu = (ListView) layoutInflater.inflate(R.layout.sort_order_dropdown, null);
        sortAdapter = new MenuSortAdapter(getContext());
        sortAdapter.setOnMenuSortSelectListener(new MenuSelectedListener(ID_SORT_MENU));
        sortMenu.setAdapter(sortAdapter);

        // The category cache may still be empty here; showCategoryMenu retries the load each time
        // it opens.
        initCategoryData();
        initSortMenuData();
    }

    private void initSortMenuData() {
        List<SortOrderData> orderDataList = new ArrayList<>();
        Resources res = getContext().getResources();
        TypedArray arrayTitle = res.obtainTypedArray(R.array.sort_order_title);
        TypedArray arrayKey = res.obtainTypedArray(R.array.sort_order_key);
        // Titles and keys are paired by index and the count comes from the title array, so the key
        // array has to line up with it.
        for (int i = 0, len = arrayTitle.length(); i < len; ++i) {
            SortOrderData orderData = new SortOrderData(arrayTitle.getString(i), arrayKey.getString(i));
            orderDataList.add(orderData);
        }
        arrayTitle.recycle();
        arrayKey.recycle();

        sortAdapter.setOrderDataList(orderDataList);

        // Measures the list off-screen at UIKit's exact width with UIKit's height as the ceiling,
        // so sortMenuHeight is the content height capped at that height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(UIKit.INSTANCE.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(UIKit.INSTANCE.getHeight(), View.MeasureSpec.AT_MOST);
        sortMenu.measure(widthSpec, heightSpec);
        sortMenuHeight = sortMenu.getMeasuredHeight();

        sortAdapter.setCheckedItem(0);
    }

    private void initCategoryData() {
        // Loads only while the list is null or empty, so after one good load the cache is not read
        // again.
        if (categoryInfoList == null || categoryInfoList.isEmpty()) {
            String categoryString = CacheManager.INSTANCE.getCategory();
            if (!TextUtils.isEmpty(categoryString)) {
                CategoryListWrapper wrapper = HttpUtil.fromJson(categoryString, CategoryListWrapper.class);
                if (wrapper.isValid()) {
                    wrapper.initSubCategories();
                    categoryInfoList = wrapper.result;
                    // Finds the index of the id "0" (ignoring case) and moves that entry to the
                    // front, e.g. ids [5, 0, 7] become [0, 5, 7]; with no match pos equals the
                    // size and the order stays.
                    int pos = 0;
                    for (CategoryInfo info : categoryInfoList) {
                        if (info.id.equalsIgnoreCase("0")) {
                            break;
                        }
                        ++pos;
                    }
                    if (pos < categoryInfoList.size()) {
                        CategoryInfo info = categoryInfoList.get(pos);
                        categoryInfoList.remove(pos);
                        categoryInfoList.add(0, info);
                    }

                    // Icon resource ids are kept in array order, and an entry with no resource
                    // gives 0.
                    List<Integer> iconList = new ArrayList<>();
                    TypedArray typedArray = getResources().obtainTypedArray(R.array.menu_category_icons);
                    for (int i = 0; i < typedArray.length(); ++i) {
                        iconList.add(typedArray.getResourceId(i, 0));
                    }
                    typedArray.recycle();
                    mainAdapter.setIconList(iconList);

                    mainAdapter.setAdapterData(categoryInfoList);
                    // The sub list starts with the children of the first main entry, which after
                    // the reorder is the "0" entry when one exists.
                    subAdapter.setAdapterData(categoryInfoList.get(0).getSubClasss());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Any other click, which here is the order label, opens the sort menu.
        if (v.getId() == R.id.select_category) {
            showCategoryMenu();
        } else {
            showSortOrderMenu();
        }
    }

    private void showSortOrderMenu() {
        showPopupWindow(sortMenu, sortMenuHeight);
    }

    public void hidePopupWindow() {
        PopupWindowUtil.hidePopupWindow();
    }

    private void showCategoryMenu() {
        initCategoryData();
        // 没有缓存的类别数据时无法显示菜单
        if (categoryInfoList == null || categoryInfoList.isEmpty()) {
            // Without category data the menu is not shown.
            return;
        }
        // A pending preselection overrides the saved indices once and is then cleared, so later
        // openings keep the user's own picks.
        if (willSelect != null) {
            updateSelectIndex();
            willSelect = null;
        }
        mainAdapter.setCheckedItem(lastSelectedIndex);
        // Rebinds the sub list to the saved main row, because browsing other main rows without a
        // final pick leaves their children in it.
        subAdapter.setAdapterData(categoryInfoList.get(lastSelectedIndex).getSubClasss());
        if (lastSelectedSubIndex != -1) {
            subAdapter.setCheckedItem(lastSelectedSubIndex);
        }
        showPopupWindow(categoryMenu, dropdownHeight);
    }

    /**
     * With a parentId the target is a sub category: its parent gives the main index and its own id
     * gives the index among the parent's children. Without one it is a main category and the sub
     * index becomes 0.
     */
    private void updateSelectIndex() {
        if (categoryInfoList == null || categoryInfoList.isEmpty()) {
            return;
        }
        if (willSelect.parentId != null) {
            lastSelectedIndex = searchCategoryIndex(categoryInfoList, willSelect.parentId);
            CategoryInfo info = categoryInfoList.get(lastSelectedIndex);
            lastSelectedSubIndex = searchCategoryIndex(info.getSubClasss(), willSelect.id);
        } else {
            lastSelectedIndex = searchCategoryIndex(categoryInfoList, willSelect.id);
            lastSelectedSubIndex = 0;
        }
    }

    /**
     * Linear scan, ignoring case; returns the first match, or 0 when nothing matches, so an
     * unknown id falls back to the first row.
     */
    private int searchCategoryIndex(List<CategoryInfo> categoryInfoList, String id) {
        int pos = 0;
        for (CategoryInfo info : categoryInfoList) {
            if (info.id.equalsIgnoreCase(id)) {
                return pos;
            }
            ++pos;
        }
        return 0;
    }

    /**
     * Both menus are anchored to the category label, and the hide call runs before the new popup
     * is shown.
     */
    private void showPopupWindow(View contentView, int height) {
        hidePopupWindow();
        PopupWindowUtil.showPopupWindow(selectCategory, contentView, height);
    }

    /**
     * Acts only on a new id: it sets the label text, the icon on the left with the down arrow on
     * the right, and notifies. Because setWillSelect already writes categoryId, picking the
     * preselected category again sends no notification.
     */
    private void updateCategoryBar(int icon, CategoryInfo info) {
        if (!categoryId.equalsIgnoreCase(info.id)) {
            categoryId = info.id;
            selectCategory.setText(info.name);
            selectCategory.setCompoundDrawablesWithIntrinsicBounds(icon, 0, R.drawable.ic_arrow_white_down, 0);
            notifyCategoryTypeChanged();
        }
    }

    private void notifyCategoryTypeChanged() {
        if (onOptionChangedListener != null) {
            onOptionChangedListener.onCategoryTypeChanged(categoryId);
        }
    }

    /**
     * Same rule as for categories: an unchanged key, ignoring case, updates nothing and notifies
     * no one.
     */
    private void updateSortOrderBar(SortOrderData orderData) {
        if (!orderKey.equalsIgnoreCase(orderData.getKey())) {
            orderKey = orderData.getKey();
            selectOrder.setText(orderData.getTitle());
            notifySortOrderChanged();
        }
    }

    private void notifySortOrderChanged() {
        if (onOptionChangedListener != null) {
            onOptionChangedListener.onSortOrderChanged(orderKey);
        }
    }

    public CategoryInfo getWillSelect() {
        return willSelect;
    }

    /**
     * A null argument is ignored. categoryId changes at once without notifying the listener, so
     * getCategoryId returns the preselection before the menu is ever opened.
     */
    public void setWillSelect(CategoryInfo willSelect) {
        if (willSelect != null) {
            this.willSelect = willSelect;
            this.categoryId = willSelect.id;
        }
    }

    /**
     * One class serves all three adapters; menuId, set at construction, picks the branch in
     * onMenuCategorySelect.
     */
    private final class MenuSelectedListener implements MenuCategoryAdapter.OnMenuCategorySelectListener,
            MenuSortAdapter.OnMenuSortSelectListener {

        private int menuId;

        public MenuSelectedListener(int menuId) {
            this.menuId = menuId;
        }

        /**
         * A sub pick is final: the main index is read from the main adapter's checked row, so the
         * bar shows the parent category's icon.
         */
        private void onSelectedSubMenu(CategoryInfo info, int position) {
            hidePopupWindow();
            lastSelectedIndex = mainAdapter.getCheckedItem();
            lastSelectedSubIndex = position;
            int icon = categoryInfoList.get(lastSelectedIndex).getIcon();
            updateCategoryBar(icon, info);
        }

        /**
         * The sub list always shows the picked row's children. A row with no children is itself
         * the final pick and closes the popup. Otherwise the popup stays open, and the sub checks
         * are cleared for a row other than the saved one, or the saved sub row is checked again.
         */
        private void onSelectedMainMenu(CategoryInfo info, int position) {
            List<CategoryInfo> list = info.getSubClasss();
            subAdapter.setAdapterData(list);
            if (list.isEmpty()) {
                hidePopupWindow();
                CategoryMenuBar.this.lastSelectedIndex = position;
                updateCategoryBar(info.getIcon(), info);
            } else {
                if (lastSelectedIndex != position) {
                    subMenu.clearChoices();
                } else {
                    if (lastSelectedSubIndex != -1) {
                        subAdapter.setCheckedItem(lastSelectedSubIndex);
                    }
                }
            }
        }

        /**
         * A sort pick always closes the popup, even when the key is unchanged.
         */
        private void onSelectedSortMenu(int position, SortOrderData orderData) {
            hidePopupWindow();
            updateSortOrderBar(orderData);
        }

        @Override
        public void onMenuCategorySelect(int position, CategoryInfo info) {
            // Sort selections never arrive here. They come through onMenuSortSelect.
            switch (menuId) {
                case ID_MAIN_MENU:
                    onSelectedMainMenu(info, position);
                    break;
                case ID_SUB_MENU:
                    onSelectedSubMenu(info, position);
                    break;
            }
        }

        @Override
        public void onMenuSortSelect(int position, SortOrderData orderData) {
            onSelectedSortMenu(position, orderData);
        }
    }

    public interface OnOptionChangedListener {
        void onCategoryTypeChanged(String categoryId);
        void onSortOrderChanged(String sortOrder);
    }
}
