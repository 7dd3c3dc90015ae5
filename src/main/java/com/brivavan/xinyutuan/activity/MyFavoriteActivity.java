/*
 * Shows the user's saved products as a paged, pull-to-refresh list, and tapping one opens
 * ProductActivity for its team id. onCreate, a pull, and reaching the end of the list each go
 * through loadPageData against the collect endpoint. loadingState lets only one request start at a
 * time. onExecuteResult uses the state saved before revertState to either append or replace rows.
 * pageEntity from the last response holds the current page, and its last-page flag stops further
 * next-page loads.
 */
package com.brivavan.xinyutuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.adapter.MyFavoriteAdapter;
import com.brivavan.xinyutuan.bean.MyFavoriteData;
import com.brivavan.xinyutuan.bean.MyFavoriteResponse;
import com.brivavan.xinyutuan.bean.PageEntity;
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

public class MyFavoriteActivity extends BaseActivity implements HttpAsyncTask.OnExecuteListener {

    /**
     * Idle means no request is running. The other two values record whether the pending request
     * fetches the next page or reloads page 1.
     */
    enum LoadingState {
        LoadingStateIdle, LoadingStateRefreshing, LoadingStateLoadingMore,
    }

    private LoadingView loadingView;

    private PullToRefreshListView refreshListView;

    /**
     * Paging data of the last response that had a favorite wrapper; it is null before the first
     * one.
     */
    private PageEntity pageEntity;

    /**
     * Inflated once and attached to the list only while a next-page load is pending.
     */
    private LoadingLabel footerView;

    /**
     * Latest request; it is cancelled before a new one starts and in onDestroy.
     */
    private HttpGetTask currentTask;

    private LoadingState loadingState = LoadingState.LoadingStateIdle;

    private MyFavoriteAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_favorite_activity);
        enableBackBehavior();

        loadingView = (LoadingView) findViewById(R.id.my_favorite_loading_view);
        refreshListView = (PullToRefreshListView) findViewById(R.id.my_favorite_refresh);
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
                // The adapter item is the favorite itself, and its team id is the product id
                // ProductActivity opens.
                MyFavoriteData data = (MyFavoriteData)adapterView.getAdapter().getItem(position);
                if (null != data) {
                    Intent intent = new Intent(MyFavoriteActivity.this, ProductActivity.class);
                    intent.putExtra(ProductActivity.KEY_PRODUCT_ID, data.getTeamId());
                    startActivity(intent);
                }
            }
        });
        footerView = (LoadingLabel) getLayoutInflater().inflate(R.layout.loading_footer, null);
        footerView.setText(R.string.loading_footer);

        ListView listView = refreshListView.getRefreshableView();
        adapter = new MyFavoriteAdapter(this);
        listView.setAdapter(adapter);
        // First load: pageEntity is null, so this fetches page 1 in the LoadingMore state, and the
        // rows are appended to the empty adapter.
        loadMoreData();
        setTitle(R.string.my_collection);
    }

    /**
     * While a load is pending, the pull indicator is closed at once. Otherwise page 1 is
     * requested; paging is kept until it answers, so a failed refresh loads on from the last page.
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
        // Nothing starts while another load is pending or after the last page has been reached.
        if (!isLoadingData() && !isLastPage()) {
            loadingState = LoadingState.LoadingStateLoadingMore;
            refreshListView.getRefreshableView().addFooterView(footerView);
            footerView.startLoading();
            // With no paging data, or a count of 0, page 1 is fetched; otherwise it is the page
            // after the current one, e.g. currentPage 2 gives 3.
            int page = (pageEntity == null || pageEntity.getCount() == 0) ? 1
                    : pageEntity.getCurrentPage() + 1;
            loadPageData(page);
        }
    }

    private void loadPageData(int page) {
        // The previous request is cancelled before the new one replaces it in currentTask.
        HttpUtil.safeCancelTask(currentTask);
        currentTask = HttpService.executeHttpGet(this, HttpInterface.INSTANCE.collect(),
                new String[] { "page", String.valueOf(page) });
    }

    @Override
    public void onDestroy() {
        HttpUtil.safeCancelTask(currentTask);
        super.onDestroy();
    }


    @Override
    public void onExecuteResult(String result, HttpAsyncTask task) {
        // Kept because revertState resets loadingState to idle before the switch below needs it.
        LoadingState previousState = loadingState;
        revertState();
        if (TextUtils.isEmpty(result)) {
            onReceiveDataError();
        } else {
            MyFavoriteResponse response = HttpUtil.fromJson(result, MyFavoriteResponse.class);
            // A reply that is empty or does not parse goes to the base class's error handler.
            if (response == null) {
                onReceiveDataError();
            } else if (response.getFavoriteWrapper() != null) {
                pageEntity = response.getFavoriteWrapper().getPageEntity();
                // A total count of 0 means no favorites. Because pageEntity is already stored, the
                // next page load starts from page 1.
                if (pageEntity.getCount() == 0) {
                    onReceiveDataEmpty();
                } else {
                    List<MyFavoriteData> favoriteDatas = response.getFavoriteWrapper().getFavoriteDataList();
                    if(null == favoriteDatas || favoriteDatas.isEmpty()) {
                        onReceiveDataEmpty();
                        return;
                    } else {
                        // A next-page result is appended, and a refresh result replaces every row.
                        switch(previousState) {
                        case LoadingStateLoadingMore: // load next page
                            adapter.addData(favoriteDatas);
                            break;
                        case LoadingStateRefreshing:
                            adapter.replaceWith(favoriteDatas);
                            break;
                        }
                    }
                }
            }
        }
    }

    private void revertState() {
        loadingView.setVisibility(View.GONE);

        // Closes only the indicator that the finished request opened: the pull header for a
        // refresh, or the footer for a next-page load.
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
