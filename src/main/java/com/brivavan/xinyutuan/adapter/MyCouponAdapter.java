/*
 * Feeds MyCouponCell views from a list of MyCoupon items. replaceWith swaps in a fresh list, and
 * addData appends later items to it. Each row reuses the recycled cell when one is given and binds
 * the coupon at its position.
 */
package com.brivavan.xinyutuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivavan.xinyutuan.bean.MyCoupon;
import com.brivavan.xinyutuan.views.MyCouponCell;

import java.util.ArrayList;
import java.util.List;

public class MyCouponAdapter extends BaseAdapter {

    protected final LayoutInflater mInflater;
    private Context context;

    /**
     * Public backing list; after replaceWith it is the caller's own list object.
     */
    public List<MyCoupon> myCouponList = null;

    public MyCouponAdapter(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        myCouponList = new ArrayList<MyCoupon>();
    }

    /**
     * Null is ignored. Otherwise the previous list is emptied, unless it is the given one, and the
     * given list becomes the backing list, so later addData calls append into it.
     */
    public void replaceWith(List<MyCoupon> data) {
        if (data == null) {
            return;
        }
        if (myCouponList != data) myCouponList.clear();
        myCouponList = data;
        notifyDataSetChanged();
    }

    /**
     * Null or empty input does nothing; otherwise the items are appended in order and the list is
     * redrawn.
     */
    public void addData(List<MyCoupon> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        // Rebuilds the list if the public field has been set to null.
        if (myCouponList == null) {
            myCouponList = new ArrayList<MyCoupon>();
        }
        myCouponList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return myCouponList.size();
    }

    @Override
    public Object getItem(int i) {
        return myCouponList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new cell is built only when no view is passed in; a recycled view is cast to
        // MyCouponCell and rebound.
        if (view == null) {
            view = new MyCouponCell(context);
        }
        MyCouponCell myCouponCell = (MyCouponCell) view;
        myCouponCell.setMyCoupon((MyCoupon) getItem(i));
        return view;
    }
}
