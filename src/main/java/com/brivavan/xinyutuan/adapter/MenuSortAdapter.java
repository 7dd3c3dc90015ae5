/*
 * Lists sort orders as single-choice checkable rows, using the main category row layout, and draws
 * as checked the row at checkedItem. Each bind rewrites the row's click listener and its tag with
 * the index and SortOrderData. A tap marks that row checked, redraws the list and passes both
 * values to the OnMenuSortSelectListener.
 */
package com.brivavan.xinyutuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.bean.SortOrderData;

import java.util.ArrayList;
import java.util.List;

public class MenuSortAdapter extends BaseAdapter implements View.OnClickListener {
    public interface OnMenuSortSelectListener {
        public void onMenuSortSelect(int index, SortOrderData sortOrderData);
    }

    /**
     * Position shown as checked; 0 selects the first order until setCheckedItem is called.
     */
    private int checkedItem = 0;
    private Context context;
    private List<SortOrderData> orderDataList;
    private OnMenuSortSelectListener onMenuSortSelectListener;

    public MenuSortAdapter(Context context) {
        this.context = context;
        orderDataList = new ArrayList<SortOrderData>();
    }

    public void setCheckedItem(int checkedItem) {
        this.checkedItem = checkedItem;
        notifyDataSetChanged();
    }

    public void setOnMenuSortSelectListener(OnMenuSortSelectListener onMenuSortSelectListener) {
        this.onMenuSortSelectListener = onMenuSortSelectListener;
    }

    /**
     * Returns the backing list itself, so changes to it show up after the next redraw.
     */
    public List<SortOrderData> getOrderDataList() {
        return orderDataList;
    }

    /**
     * Replaces the list reference and redraws; the checked position keeps its value.
     */
    public void setOrderDataList(List<SortOrderData> orderDataList) {
        this.orderDataList = orderDataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orderDataList.size();
    }

    @Override
    public Object getItem(int i) {
        return orderDataList.get(i);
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
            checkedTextView = (CheckedTextView) layoutInflater.inflate(R.layout.category_menu_item, null);
        } else {
            checkedTextView = (CheckedTextView) view;
        }
        boolean checked = false;
        if (checkedItem == i) {
            checked = true;
        }
        checkedTextView.setChecked(checked);
        SortOrderData sortOrderData = (SortOrderData) getItem(i);
        checkedTextView.setText(sortOrderData.getTitle());
        // The listener and tag are set on every bind, so recycled rows always point at their
        // current item.
        checkedTextView.setOnClickListener(this);
        TagWrapper tagWrapper = new TagWrapper();
        tagWrapper.index = i;
        tagWrapper.sortOrderData = sortOrderData;
        checkedTextView.setTag(tagWrapper);
        return checkedTextView;
    }

    @Override
    public void onClick(View view) {
        TagWrapper tagWrapper = (TagWrapper) view.getTag();
        // A view with no tag is ignored.
        if (tagWrapper != null) {
            setCheckedItem(tagWrapper.index);
            if (onMenuSortSelectListener != null) {
                onMenuSortSelectListener.onMenuSortSelect(tagWrapper.index, tagWrapper.sortOrderData);
            }
        }
    }

    private final class TagWrapper {
        int index;
        SortOrderData sortOrderData;
    }
}
