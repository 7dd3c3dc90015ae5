/*
 * Hosts five action-bar tabs, each a MyOrderFragment. Each fragment receives its tab id, "0" to
 * "4", under MyOrderFragment.KEY_ID.
 */
package com.brivavan.xinyutuan.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.fragment.MyOrderFragment;

public class MyOrderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enableBackBehavior();

        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        addNewTab(R.string.my_order_0, "0", MyOrderFragment.class);
        addNewTab(R.string.my_order_1, "1", MyOrderFragment.class);
        addNewTab(R.string.my_order_2, "2", MyOrderFragment.class);
        addNewTab(R.string.my_order_3, "3", MyOrderFragment.class);
        addNewTab(R.string.my_order_4, "4", MyOrderFragment.class);
        setTitle(R.string.my_orders);
    }

    /**
     * The id goes into the fragment arguments and also to the TabListener, together with the
     * fragment class. The listener receives these arguments before the tab is added.
     */
    private <T extends Fragment > void addNewTab(int resId, String id, Class<T> clazz) {
        ActionBar actionBar = getSupportActionBar();
        Bundle args = new Bundle();
        args.putString(MyOrderFragment.KEY_ID, id);
        TabListener<T> tabListener = new TabListener<T>(this, id, clazz);
        tabListener.setArguments(args);

        ActionBar.Tab tab = actionBar.newTab().setText(resId).setTabListener(tabListener);
        actionBar.addTab(tab);
    }
}
