/*
 * Backs a grid of city names in which one position shows as checked, and reports taps to an
 * OnListItemClickedListener. Each bound row stores its index and CityItem in a tag, so onClick can
 * recover them. On ICE_CREAM_SANDWICH and later, a tap is checked through the GridView's own
 * setItemChecked, reached through a weak reference taken in the first getView call. On older
 * versions the adapter's checkedItem is updated and the grid is redrawn. indexOf maps a saved city
 * back to its position.
 */
package com.brivavan.xinyutuan.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.bean.CityItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CityListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Position drawn as checked by getView; starts at the first city.
     */
    private int checkedItem = 0;
    private Context context;
    private List<CityItem> cityListInfoList;
    /**
     * Weak so the adapter does not keep the grid alive; it is taken from the parent of the first
     * getView call, which is cast to GridView.
     */
    private WeakReference<GridView> gridViewWeakReference;
    private OnListItemClickedListener onListItemClickedListener;

    public CityListAdapter(Context context) {
        this.context = context;
        cityListInfoList = new ArrayList<CityItem>();
    }

    public void setCheckedItem(int checkedItem) {
        this.checkedItem = checkedItem;
        notifyDataSetChanged();
    }

    public void setOnListItemClickedListener(OnListItemClickedListener onListItemClickedListener) {
        this.onListItemClickedListener = onListItemClickedListener;
    }


    public void setCityListInfoList(List<CityItem> cityListInfoList) {
        this.cityListInfoList = cityListInfoList;
        notifyDataSetChanged();
    }

    /**
     * Returns the position of the first city for which isSameCity is true. It returns 0 when the
     * item, its id or the list is empty, or when nothing matches, so a miss selects the first
     * city.
     */
    public int indexOf(CityItem cityItem) {
        if (cityItem == null || cityListInfoList == null || cityListInfoList.size() == 0 || TextUtils.isEmpty(cityItem.getId())) {
            return 0;
        }
        for (int i = 0; i < cityListInfoList.size(); i++) {
            if (cityListInfoList.get(i).isSameCity(cityItem)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getCount() {
        return cityListInfoList.size();
    }

    @Override
    public Object getItem(int i) {
        return cityListInfoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (gridViewWeakReference == null) {
            gridViewWeakReference = new WeakReference<GridView>((GridView) viewGroup);
        }
        if (view == null) {
            // The click listener is attached only when a row is inflated; recycled rows keep it.
            view = LayoutInflater.from(context).inflate(R.layout.city_item, null);
            view.setOnClickListener(this);
        }
        CheckedTextView checkedTextView = (CheckedTextView) view;
        boolean checked = false;
        if (checkedItem == i) {
            checked = true;
        }
        checkedTextView.setChecked(checked);
        CityItem cityItem = (CityItem) getItem(i);
        checkedTextView.setText(cityItem.getName());

        // A new tag is set on every bind, so a recycled row reports its current position and city.
        TagWrapper tagWrapper = new TagWrapper();
        tagWrapper.cityItem = cityItem;
        tagWrapper.index = i;
        view.setTag(tagWrapper);
        return view;
    }

    @Override
    public void onClick(View view) {
        TagWrapper tagWrapper = (TagWrapper) view.getTag();
        // ICE_CREAM_SANDWICH and later use the grid's checked-item state; older versions fall back
        // to the adapter's own checkedItem.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            gridViewWeakReference.get().setItemChecked(tagWrapper.index, true);
        } else {
            setCheckedItem(tagWrapper.index);
        }
        if (onListItemClickedListener != null) {
            onListItemClickedListener.onListItemClicked(tagWrapper.cityItem);
        }
    }

    public interface OnListItemClickedListener {
        public void onListItemClicked(CityItem cityItem);
    }

    private final class TagWrapper {
        int index;
        CityItem cityItem;
    }
}
