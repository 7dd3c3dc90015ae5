/*
 * Shows the user's coupons as a paged, pull-to-refresh list and opens a detail screen for a tapped
 * coupon. Three request paths meet in loadPageData: the first load from onCreate, pulling down
 * (refreshData, page 1) and reaching the end of the list (loadMoreData, next page). The
 * loadingState field lets only one of them start at a time. onExecuteResult reads it to choose
 * between appending and replacing rows, and revertState closes the matching indicator and sets the
 * state back to idle. pageEntity, kept from the last valid response, supplies the next page number
 * and the last-page stop.
 */
package com.brivavan.xinyutuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.adapter.MyCouponAdapter;
import com.brivavan.xinyutuan.bean.MyCoupon;
import com.brivavan.xinyutuan.bean.MyCouponResponse;
import com.brivavan.xinyutuan.bean.PageEntity;
import com.brivavan.xinyutuan.util.CacheManager;
import com.brivavan.xinyutuan.util.HttpAsyncTask;
import com.brivavan.xinyutuan.util.HttpGetTask;
import com.brivavan.xinyutuan.util.HttpInterface;
import com.brivavan.xinyutuan.util.HttpService;
import com.brivavan.xinyutuan.util.HttpUtil;
import com.brivavan.xinyutuan.views.LoadingLabel;
import com.brivavan.xinyutuan.views.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class MyCouponActivity extends BaseActivity implements HttpAsyncTask.OnExecuteListener {

    /**
     * Which kind of page request is in flight. LoadingStateIdle means none; the other two decide
     * whether the returned rows are appended or replace the list.
     */
    enum LoadingState {
        LoadingStateIdle, LoadingStateRefreshing, LoadingStateLoadingMore,
    }

    public static final String KEY_ID = "KEY_ID";

    private LoadingView loadingView;

    private PullToRefreshListView refreshListView;

    /**
     * Paging data of the most recent valid response. Until one arrives it is null, so the next
     * load asks for page 1 and isLastPage answers false.
     */
    private PageEntity pageEntity;

    /**
     * Inflated once in onCreate and attached to the list only while a next-page load runs.
     */
    private LoadingLabel footerView;

    /**
     * Latest page request; it is cancelled before a new one starts and when the activity is
     * destroyed.
     */
    private HttpGetTask currentTask;

    private LoadingState loadingState = LoadingState.LoadingStateIdle;

    private MyCouponAdapter adapter;

    private String currentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_coupon_activity);
        enableBackBehavior();

        loadingView = (LoadingView) findViewById(R.id.my_coupon_loading_view);
        refreshListView = (PullToRefreshListView) findViewById(R.id.my_coupon_refresh);
        refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadMoreData();
            }
        });

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData();
            }
        });
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tapped coupon is handed over through the shared CacheManager rather than the
                // Intent, so MyCouponDetailActivity reads it back with getSelectCoupon.
                MyCoupon myCoupon = (MyCoupon) adapterView.getAdapter().getItem(position);
                if (null != myCoupon) {
                    CacheManager.INSTANCE.setSelectCoupon(myCoupon);
                    startActivity(new Intent(MyCouponActivity.this, MyCouponDetailActivity.class));
                }
            }
        });
        refreshListView.getRefreshableView().setDividerHeight(0);
        footerView = (LoadingLabel) getLayoutInflater().inflate(R.layout.loading_footer, null);
        footerView.setText(R.string.loading_footer);

        ListView listView = refreshListView.getRefreshableView();
        adapter = new MyCouponAdapter(this);
        listView.setAdapter(adapter);
        // First load: pageEntity is still null, so page 1 is fetched in the LoadingMore state. Its
        // rows are appended to the empty adapter, and the footer shows instead of the pull
        // indicator.
        loadMoreData();
    }

    private void reloadData() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showStatus(true, R.string.loading_hint);
        refreshData();
    }

    /**
     * A pull while another load runs only closes the indicator. Otherwise page 1 is requested, and
     * its rows will replace the whole list.
     */
    private void refreshData() {
        if (isLoadingData()) {
            refreshListView.onRefreshComplete();
        } else {
            loadingState = LoadingState.LoadingStateRefreshing;
            loadPageData(1);
        }
    }

    private boolean isLoadingData() {
        return loadingState != LoadingState.LoadingStateIdle;
    }

    private boolean isLastPage() {
        return pageEntity != null && pageEntity.isLastPage();
    }

    private void loadMoreData() {
        if (!isLoadingData() && !isLastPage()) {
            loadingState = LoadingState.LoadingStateLoadingMore;
            refreshListView.getRefreshableView().addFooterView(footerView);
            footerView.startLoading();
            // The page number comes from the last response. With no data yet, or a count of 0, it
            // is page 1; with currentPage 3 it is page 4.
            int page = (pageEntity == null || pageEntity.getCount() == 0) ? 1
                    : pageEntity.getCurrentPage() + 1;
            loadPageData(page);
        }
    }

    private void loadPageData(int page) {
        // Any earlier request is cancelled before the new one is started and stored.
        HttpUtil.safeCancelTask(currentTask);
        currentTask = HttpService.executeHttpGet(this, HttpInterface.INSTANCE.coupon(),
                new String[] { "page", String.valueOf(page) });
    }

    @Override
    public void onDestroy() {
        HttpUtil.safeCancelTask(currentTask);
        super.onDestroy();
    }


    @Override
    public void onExecuteResult(String result, HttpAsyncTask task) {
        // The state is saved before revertState resets it to idle, because the switch below needs
        // it to tell a next-page result from a refresh.
        LoadingState previousState = loadingState;
        revertState();
        if (TextUtils.isEmpty(result)) {
            onReceiveDataError();
        } else {
            MyCouponResponse response = HttpUtil.fromJson(result, MyCouponResponse.class);
            // Empty text, JSON that does not parse, and a response failing isValid all go to the
            // base class's error handler, and the list keeps its rows.
            if (response == null || !response.isValid()) {
                onReceiveDataError();
                return;
            }

            pageEntity = response.getCouponWrapper().getPageEntity();
            // A total count of 0 is treated as no coupons. pageEntity is already stored, so the
            // next page load starts again from page 1.
            if (pageEntity.getCount() == 0) {
                onReceiveDataEmpty();
                return;
            }

            List<MyCoupon> myCouponList = response.getCouponWrapper().getMyCouponList();
            if(null == myCouponList || myCouponList.isEmpty()) {
                onReceiveDataEmpty();
                return;
            } else {
                // Rows are appended after a next-page load and replace the list after a refresh.
                switch(previousState) {
                case LoadingStateLoadingMore: // load next page
                    adapter.addData(myCouponList);
                    break;
                case LoadingStateRefreshing:
                    adapter.replaceWith(myCouponList);
                    break;
                }
            }
        }
    }

    private void revertState() {
        loadingView.setVisibility(View.GONE);

        // Runs before the result is examined, so the finished request's indicator closes whether
        // the result is good, empty or an error. Removing the footer pairs with addFooterView in
        // loadMoreData.
        switch (loadingState) {
        case LoadingStateRefreshing:
            refreshListView.onRefreshComplete();
            break;
        case LoadingStateLoadingMore:
            footerView.stopLoading();
            refreshListView.getRefreshableView().removeFooterView(footerView);
            break;
        }

        loadingState = LoadingState.LoadingStateIdle;
    }
}
