/*
 * Shows a grid of cities, with a progress bar until the list arrives, and remembers the chosen
 * city in the app's shared preferences. Tapping a cell saves the city first and then notifies the
 * listener. setCityList hides the progress bar, fills the adapter and marks the saved city as
 * checked. getSavedCity reads the two keys that saveCity writes, falling back to id "0" and the
 * all-cities label when nothing is stored.
 */
package com.brivavan.xinyutuan.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.adapter.CityListAdapter;
import com.brivavan.xinyutuan.bean.CityItem;
import com.brivavan.xinyutuan.util.CacheManager;

import java.util.List;

public class SelectCityLayout extends FrameLayout {
    private GridView gridView;
    private ProgressBar progressBar;
    private CityListAdapter adapter;

    public interface OnSelectedCityListener {
        void onSelectCity(CityItem cityItem);
    }


    public SelectCityLayout(Context context) {
        super(context);
        initView();
    }

    public SelectCityLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SelectCityLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }


    private OnSelectedCityListener selectedCityListener;

    public void setSelectedCityListener(OnSelectedCityListener selectedCityListener) {
        this.selectedCityListener = selectedCityListener;
    }

    private void initView() {

        // The layout fills its parent, and select_city_layout is inflated straight into this view,
        // so the progress bar and grid are its own children.
        this.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        inflate(this.getContext(), R.layout.select_city_layout, this);

        progressBar = (ProgressBar) this.findViewById(R.id.select_city_pb);
        gridView = (GridView) this.findViewById(R.id.select_city_gd);
        adapter = new CityListAdapter(this.getContext());
        // Saving happens before the callback, so a listener that calls getSavedCity already sees
        // the new choice.
        adapter.setOnListItemClickedListener(new CityListAdapter.OnListItemClickedListener() {
            @Override
            public void onListItemClicked(CityItem cityItem) {
                saveCity(cityItem);
                if (selectedCityListener != null) {
                    selectedCityListener.onSelectCity(cityItem);
                }
            }
        });
        gridView.setAdapter(adapter);
    }

    public void setCityList(List<CityItem> cityItemList) {
        progressBar.setVisibility(GONE);
        adapter.setCityListInfoList(cityItemList);

        // The checked position comes from adapter.indexOf with a CityItem built from preferences.
        // On Ice Cream Sandwich and later the grid's own checked state is used; earlier versions
        // mark it through the adapter.
        int index = adapter.indexOf(getSavedCity());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            gridView.setItemChecked(index, true);
        } else {
            adapter.setCheckedItem(index);
        }
    }


    /**
     * Returns a new CityItem on each call, built only from the stored id and name.
     */
    public CityItem getSavedCity() {
        CityItem cityItem = new CityItem();
        SharedPreferences sharedPreferences = this.getContext().getSharedPreferences(CacheManager.INSTANCE.getSharedPreferencesName(), Context.MODE_PRIVATE);
        String cityId = sharedPreferences.getString("com.example.groupbuy.selected_city_id", "0");
        String cityName = sharedPreferences.getString("com.example.groupbuy.selected_city_name", this.getContext().getString(R.string.all_city));
        cityItem.setId(cityId);
        cityItem.setName(cityName);
        return cityItem;
    }

    private void saveCity(CityItem cityItem) {
        SharedPreferences sharedPref = this.getContext().getSharedPreferences(CacheManager.INSTANCE.getSharedPreferencesName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("com.example.groupbuy.selected_city_id", cityItem.getId());
        editor.putString("com.example.groupbuy.selected_city_name", cityItem.getName());
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // getSavedCity reads the new city immediately.
        editor.apply();
    }

}
