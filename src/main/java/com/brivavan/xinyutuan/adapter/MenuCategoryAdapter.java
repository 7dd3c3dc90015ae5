/*
 * Draws a single-choice list of categories as checkable rows, in one of two styles chosen by
 * MenuType. Main-menu rows get a left icon cycled from iconList, plus a trailing marker when the
 * category has subclasses. Sub-menu rows get a 12dp checked or unchecked indicator instead. A tap
 * updates checkedItem, redraws the list and passes the index and CategoryInfo to the
 * OnMenuCategorySelectListener.
 */
package com.brivavan.xinyutuan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.bean.CategoryInfo;
import com.brivavan.xinyutuan.util.UIKit;

import java.util.ArrayList;
import java.util.List;

public class MenuCategoryAdapter extends BaseAdapter implements View.OnClickListener {
    public enum MenuType {
        MainMenu,
        SubMenu
    }

    public interface OnMenuCategorySelectListener {
        public void onMenuCategorySelect(int index, CategoryInfo categoryInfo);
    }

    private int checkedItem = 0;
    private Context context;
    private List<CategoryInfo> categoryInfoList;
    private OnMenuCategorySelectListener onMenuCategorySelectListener;
    /**
     * Fixed at construction; it picks both the row layout and the drawable logic in getView.
     */
    private MenuType type;
    /**
     * Used only for MainMenu rows, where its size is the divisor for cycling icons, so it must be
     * set and nonempty before those rows are drawn.
     */
    private List<Integer> iconList;

    public MenuCategoryAdapter(Context context, MenuType type) {
        this.context = context;
        this.type = type;
        categoryInfoList = new ArrayList<CategoryInfo>();
    }

    public int getCheckedItem() {
        return checkedItem;
    }

    public void setCheckedItem(int checkedItem) {
        this.checkedItem = checkedItem;
        notifyDataSetChanged();
    }

    public void setOnMenuCategorySelectListener(OnMenuCategorySelectListener onMenuCategorySelectListener) {
        this.onMenuCategorySelectListener = onMenuCategorySelectListener;
    }

    public void setIconList(List<Integer> iconList) {
        this.iconList = iconList;
    }

    /**
     * Replaces the backing list reference and redraws; checkedItem keeps its value.
     */
    public void setAdapterData(List<CategoryInfo> categoryInfoList) {
        this.categoryInfoList = categoryInfoList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categoryInfoList.size();
    }

    @Override
    public Object getItem(int i) {
        return categoryInfoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CheckedTextView checkedTextView = null;
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // The row layout depends on type; the click listener is attached once to each newly
            // inflated row.
            if (type == MenuType.MainMenu)
                checkedTextView = (CheckedTextView) layoutInflater.inflate(R.layout.category_menu_item, null);
            else
                checkedTextView = (CheckedTextView) layoutInflater.inflate(R.layout.category_sub_menu_item, null);
            checkedTextView.setOnClickListener(this);
        } else {
            checkedTextView = (CheckedTextView) view;
        }
        CategoryInfo categoryInfo = categoryInfoList.get(i);
        boolean checked = false;
        if (checkedItem == i) {
            checked = true;
        }
        checkedTextView.setChecked(checked);
        checkedTextView.setText(categoryInfo.name);
        if (type == MenuType.MainMenu) {
            // Icons repeat when there are more categories than icons; with 3 icons, row 4 uses
            // icon 4 % 3 = 1.
            int rightDrawable = 0;
            int listSize = iconList.size();
            int iconIndex = i % listSize;
            int leftDrawable = iconList.get(iconIndex);
            if (categoryInfo.getSubClasss() != null && !categoryInfo.getSubClasss().isEmpty()) {
                rightDrawable = R.drawable.menu_end;
            }
            // The chosen icon is written back into the CategoryInfo, so other code holding that
            // item sees the icon shown for it.
            categoryInfo.setIcon(leftDrawable);
            checkedTextView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, 0, rightDrawable, 0);
        } else {
            int drawableId;
            // Reads the checked state just set above, so the indicator follows checkedItem.
            if (checkedTextView.isChecked()) {
                drawableId = R.drawable.menu_checked;
            } else {
                drawableId = R.drawable.menu_unchecked;
            }
            // setCompoundDrawables uses the drawable's own bounds, so they are set here to a 12dp
            // square.
            int size = (int) UIKit.INSTANCE.fromDp(12);
            Drawable drawable = context.getResources().getDrawable(drawableId);
            drawable.setBounds(0, 0, size, size);
            checkedTextView.setCompoundDrawables(drawable, null, null, null);
        }
        TagWrapper tagWrapper = new TagWrapper();
        tagWrapper.categoryInfo = categoryInfo;
        tagWrapper.index = i;
        checkedTextView.setTag(tagWrapper);
        return checkedTextView;
    }

    @Override
    public void onClick(View view) {
        TagWrapper tagWrapper = (TagWrapper) view.getTag();
        // The selection is updated before the listener is told, so the listener sees the redrawn
        // state.
        setCheckedItem(tagWrapper.index);
        if (onMenuCategorySelectListener != null) {
            onMenuCategorySelectListener.onMenuCategorySelect(tagWrapper.index, tagWrapper.categoryInfo);
        }
    }

    private final class TagWrapper {
        int index;
        CategoryInfo categoryInfo;
    }
}
