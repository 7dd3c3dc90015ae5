/*
 * Shows a full-screen pager of guide images read from the guide_pages array resource. When the
 * adapter reports the guide finished, it opens city selection in select-city mode, stores false
 * under the first-launch key and closes itself.
 */
package com.brivavan.xinyutuan.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.adapter.GuidePageAdapter;
import com.brivavan.xinyutuan.util.CacheManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom guide shown on the app's first launch
 */

public class GuideActivity extends BaseActivity implements GuidePageAdapter.OnFinishGuideListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager viewPager = new ViewPager(this);
        setContentView(viewPager);
        getSupportActionBar().hide();
        TypedArray typedArray = getResources().obtainTypedArray(R.array.guide_pages);
        List<Integer> drawableList = new ArrayList<>();
        for (int idx = 0; idx < typedArray.length(); idx++) {
            // The default 0 is used for an entry that is not a resource reference.
            drawableList.add(typedArray.getResourceId(idx, 0));
        }
        // Recycled only after every id has been copied into the list, since the array cannot be
        // read afterwards.
        typedArray.recycle();
        GuidePageAdapter adapter = new GuidePageAdapter(this);
        adapter.setGuideImages(drawableList);
        adapter.setOnFinishGuideListener(this);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onFinishGuide() {
        Intent intent = new Intent(this, CitySelectActivity.class);
        intent.putExtra(CitySelectActivity.KEY_SELECT_CITY_MODE, true);
        startActivity(intent);

        // The preference file name comes from CacheManager, so readers of the first-launch key
        // must use the same file.
        SharedPreferences sharedPref = getSharedPreferences(CacheManager.INSTANCE.getSharedPreferencesName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(MainActivity.SPK_FIRST_LAUNCH, false);
        // apply writes to disk in the background; the value is visible in memory at once.
        editor.apply();
        finish();
    }
}
