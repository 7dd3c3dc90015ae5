/*
 * Shows a paged, pull-to-refresh list of products matching a search key taken from the launching
 * intent. There are two ways in: a pull-down refresh, which always asks for page 1, and reaching
 * the last row, which asks for the next page. Both go through loadPageData, which starts one HTTP
 * GET whose reply arrives in onExecuteResult. A single loadingState field keeps these apart: any
 * non-idle state blocks new loads, and revertState returns it to idle when a reply arrives. The
 * latest PageEntity decides the next page number and when paging stops, and tapping a product
 * caches it and opens the product screen.
 */
package com.brivavan.xinyutuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.adapter.ProductsAdapter;
import com.brivavan.xinyutuan.bean.PageEntity;
import com.brivavan.xinyutuan.bean.ProductInfo;
import com.brivavan.xinyutuan.bean.ProductListWrapper;
import com.brivavan.xinyutuan.util.CacheManager;
import com.brivavan.xinyutuan.util.HttpAsyncTask;
import com.brivavan.xinyutuan.util.HttpGetTask;
import com.brivavan.xinyutuan.util.HttpInterface;
import com.brivavan.xinyutuan.util.HttpService;
import com.brivavan.xinyutuan.util.HttpUtil;
import com.brivavan.xinyutuan.util.LocationServer;
import com.brivavan.xinyutuan.views.LoadingLabel;
import com.brivavan.xinyutuan.views.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class SearchResultActivity extends BaseActivity implements HttpAsyncTask.OnExecuteListener {
    /**
     * Intent extra under which the caller passes the search text; resolveIntent copies it into
     * searchKey, which every request sends as its "key" parameter.
     */
    public static final String KEY_SEARCH_KEY = "KEY_SEARCH_KEY";


    /** Help to show loading upon startup. */
    private LoadingView loadingView;

    /** Show list of products. */
    private PullToRefreshListView refreshListView;

    /** Loading view at the bottom. */
    private LoadingLabel footerView;

    /** Adapter used to represent data in ListView. */
    private ProductsAdapter adapter;

    /** Loading state of this page. */
    private LoadingState loadingState = LoadingState.LoadingStateIdle;

    /** Latest page entity that describes current page. */
    private PageEntity pageEntity;

    /** Current executing task. */
    private HttpGetTask currentTask;

    /** Search key. */
    private String searchKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableBackBehavior();

        setContentView(R.layout.search_result_activity);

        loadingView = (LoadingView) findViewById(R.id.search_loading_view);
        refreshListView = (PullToRefreshListView) findViewById(R.id.search_refresh);

        refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Fires when the list reaches its end; loadMoreData ignores the call while a load
                // runs or after the last page, so repeated triggers start nothing extra.
                loadMoreData();
            }
        });
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down gesture; refreshData either restarts from page 1 or, when a load is
                // already running, just ends the gesture.
                refreshData();
            }
        });
        refreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the list's own adapter rather than the adapter field, so the
                // position lines up with any header or footer rows the list adds; rows with no
                // item, such as the loading footer added without data, give null and are ignored.
                ProductInfo data = (ProductInfo) parent.getAdapter().getItem(position);
                if (data != null) {
                    // The chosen product is handed over through CacheManager, not as an intent
                    // extra.
                    CacheManager.INSTANCE.setSelectProductInfo(data);
                    startActivity(new Intent(SearchResultActivity.this, ProductActivity.class));
                }
            }
        });
        // The footer stays detached until loadMoreData attaches it, and revertState detaches it
        // again.
        footerView = (LoadingLabel) LayoutInflater.from(this).inflate(R.layout.loading_footer, null);
        footerView.setText(R.string.loading_footer);

        ListView listView = refreshListView.getRefreshableView();

        adapter = new ProductsAdapter(this);
        listView.setAdapter(adapter);
        // resolveIntent must run before the first load, because loadPageData sends searchKey with
        // the request.
        resolveIntent();
        // First load: the state is idle and there is no pageEntity yet, so this asks for page 1
        // with the footer spinner showing.
        loadMoreData();
    }

    private void resolveIntent() {
        this.searchKey = getIntent().getStringExtra(KEY_SEARCH_KEY);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reload data from server.
     */
    private void reloadData() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showStatus(true, R.string.loading_hint);
        refreshData();
    }

    /**
     * Refresh data from server.
     */
    private void refreshData() {
        // A load is already running and its reply will update the list, so only the
        // pull-to-refresh indicator is stopped, which keeps it from spinning on.
        if (isLoadingData()) {
            refreshListView.onRefreshComplete();
        } else {
            loadingState = LoadingState.LoadingStateRefreshing;
            loadPageData(1);
        }
    }

    private boolean isLoadingData() {
        // Any state other than idle means a request is pending; refreshData and loadMoreData both
        // check this before starting one.
        return loadingState != LoadingState.LoadingStateIdle;
    }

    private boolean isLastPage() {
        // Before the first reply there is no page info, so this is false and the first load is
        // never blocked.
        return pageEntity != null && pageEntity.isLastPage();
    }

    /**
     * Loads more data.
     */
    private void loadMoreData() {
        if (isLoadingData() || isLastPage()) {
            return;
        } else {
            loadingState = LoadingState.LoadingStateLoadingMore;
            // The footer is attached only while loading more; revertState removes it when the
            // reply comes in.
            refreshListView.getRefreshableView().addFooterView(footerView);
            footerView.startLoading();
            int targetPage = 1;
            // Example: after a reply with currentPage 2 and a non-zero count this asks for page 3;
            // before any reply, or after a reply with count 0, it asks for page 1 again.
            if (pageEntity != null && pageEntity.getCount() != 0) {
                targetPage = pageEntity.getCurrentPage() + 1;
            }
            loadPageData(targetPage);
        }
    }

    private void loadPageData(int pageNumber) {
        // Cancels the request held in currentTask before it is replaced by the new one.
        HttpUtil.safeCancelTask(currentTask);
        BDLocation lastLocation = LocationServer.INSTANCE.getLastLocation();
        // With a known location the query carries the coordinates; without one it sends type "0"
        // instead. Parameters are passed as a flat array of alternating names and values.
        if (lastLocation != null) {
            currentTask = HttpService.executeHttpGet(this, HttpInterface.INSTANCE.productList(),
                    new String[]{"lat", String.valueOf(lastLocation.getLatitude()),
                    "lng", String.valueOf(lastLocation.getLongitude()),
                    "page", String.valueOf(pageNumber),
                    "key", searchKey});
        } else {
            currentTask = HttpService.executeHttpGet(this, HttpInterface.INSTANCE.productList(),
                    new String[]{"page", String.valueOf(pageNumber),
                    "type", "0",
                    "key", searchKey});
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending request as the screen is destroyed.
        HttpUtil.safeCancelTask(currentTask);
        super.onDestroy();
    }

    @Override
    public void onExecuteResult(String result, HttpAsyncTask task) {
        // The state is copied before revertState resets it to idle, because the copy decides below
        // whether the rows replace the list (refresh) or are added after it (load more).
        LoadingState localCurrentState = loadingState;
        revertState();
        // A null or empty reply counts as an error; revertState has already run, so the spinners
        // stop whatever the outcome.
        if (TextUtils.isEmpty(result)) {
            onReceiveDataError(); // error
        } else {
            ProductListWrapper productListWrapper = HttpUtil.fromJson(result, ProductListWrapper.class);
            if (productListWrapper != null && productListWrapper.getResult() != null) {
                // Stored even when the result is empty, so isLastPage and the next page number
                // always follow the latest reply.
                pageEntity = productListWrapper.getResult().getPageEntity();
                // A zero count is reported as empty without touching the adapter, so the rows
                // already shown stay.
                if (pageEntity.getCount() == 0) {
                    onReceiveDataEmpty(); // empty
                } else {
                    List<ProductInfo> productList = productListWrapper.getResult().getProductList();
                    if (productList != null && !productList.isEmpty()) {
                        // success
                        switch (localCurrentState) {
                            case LoadingStateRefreshing:
                                adapter.setAdapterData(productList);
                                break;
                            case LoadingStateLoadingMore:
                                adapter.addAdapterData(productList);
                            default:
                                break;
                        }
                    } else {
                        // empty
                        onReceiveDataEmpty();
                    }
                }
            } else {
                // error
                onReceiveDataError();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // action_map opens the map screen; any other item goes to the base class handling.
        if (item.getItemId() == R.id.action_map) {
            showMapActivity();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void showMapActivity() {
        Intent intent = new Intent(this, MapActivity.class);
        startActivity(intent);
    }

    /**
     * Revert loading state.
     */
    private void revertState() {
        // Runs on every reply: it hides the start-up loading view, stops only the indicator that
        // belongs to the current state, then goes back to idle so new loads can start.
        loadingView.setVisibility(View.GONE);
        switch (loadingState) {
            case LoadingStateRefreshing:
                refreshListView.onRefreshComplete();
                break;
            case LoadingStateLoadingMore:
                footerView.stopLoading();
                refreshListView.getRefreshableView().removeFooterView(footerView);
            default:
                break;
        }

        loadingState = LoadingState.LoadingStateIdle;
    }

    /**
     * Idle allows a new load; Refreshing and LoadingMore each mark a request in flight and tell
     * revertState and onExecuteResult which indicator and which adapter update belong to it.
     */
    static enum LoadingState {
        LoadingStateIdle, LoadingStateRefreshing, LoadingStateLoadingMore;
    }
}
