/*
 * Shows a paged, pull-to-refresh list of products around the device's position, under a header
 * showing the resolved address, which can be tapped to locate again. onResume registers the
 * fragment as the location listener. When a fix brings a new address, onLocationChanged calls
 * reloadData, which leads through refreshData to loadPageData(1). Pulling the list calls
 * refreshData, and reaching the last row calls loadMoreData for the next page. loadingState is the
 * one guard shared by all these paths: a load starts only from Idle, and revertState undoes
 * whichever indicator the current state showed and returns to Idle. onExecuteResult then replaces
 * the adapter data after a refresh or appends it after a load-more.
 */
package com.brivavan.xinyutuan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.activity.MapActivity;
import com.brivavan.xinyutuan.activity.ProductActivity;
import com.brivavan.xinyutuan.adapter.ProductsAdapter;
import com.brivavan.xinyutuan.bean.PageEntity;
import com.brivavan.xinyutuan.bean.ProductInfo;
import com.brivavan.xinyutuan.bean.ProductListWrapper;
import com.brivavan.xinyutuan.util.CacheManager;
import com.brivavan.xinyutuan.util.HttpAsyncTask;
import com.brivavan.xinyutuan.util.HttpInterface;
import com.brivavan.xinyutuan.util.HttpService;
import com.brivavan.xinyutuan.util.HttpUtil;
import com.brivavan.xinyutuan.util.LocationServer;
import com.brivavan.xinyutuan.util.UIKit;
import com.brivavan.xinyutuan.views.CategoryMenuBar;
import com.brivavan.xinyutuan.views.LoadingLabel;
import com.brivavan.xinyutuan.views.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * Lists products near the device's location, one page at a time. No request is sent until a
 * location fix arrives: while currentLocation is null, loadPageData only ends the load.
 */
public class NearbyFragment extends BaseFragment implements LocationServer.LocationChangedListener {

    /**
     * Records which kind of load is in flight: Refreshing fetches page 1 and replaces the list,
     * LoadingMore fetches the next page and appends it. revertState uses it to decide which
     * indicator to undo.
     */
    enum LoadingState {

        LoadingStateIdle,

        LoadingStateRefreshing,

        LoadingStateLoadingMore

    }

    private PullToRefreshListView refreshListView;

    private LoadingView loadingView;

    private CategoryMenuBar menuBar;

    private ProductsAdapter adapter;

    private LoadingLabel footerView;

    private TextView locationLabel;

    private LoadingState loadingState = LoadingState.LoadingStateIdle;

    /**
     * Paging data from the last parsed response. It is null until then, so isLastPage is false and
     * loadMoreData asks for page 1.
     */
    private PageEntity pageEntity;

    /**
     * The last fix that carried an address. Its address text is compared with each new fix to
     * decide whether the list must be reloaded.
     */
    private BDLocation currentLocation;

    /**
     * The latest list request. It is cancelled before a new one is sent, so only the newest
     * response reaches onExecuteResult.
     */
    private HttpAsyncTask currentTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu would not run and the map action would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    protected View onCreateRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.common_fragment, null);
        menuBar  = (CategoryMenuBar)contentView.findViewById(R.id.nearby_menu_bar);
        menuBar.setSelectMode(CategoryMenuBar.SelectMode.SELECT_MODE_CATEGORY);
        menuBar.setOnOptionChangedListener(new CategoryMenuBar.OnOptionChangedListener() {

            @Override
            public void onCategoryTypeChanged(String categoryId) {
                // Reloads from page 1 with the full-screen loading view, because loadPageData
                // reads the new category from menuBar.getCategoryId().
                reloadData();
            }

            // Sort changes are ignored; the request always sends "-range" as the order.
            @Override
            public void onSortOrderChanged(String orderKey) {

            }

        });
        // Sets the dropdown to 60% of the screen height, e.g. a height of 1920 px gives 1152 px.
        menuBar.setDropdownHeight((int)(UIKit.INSTANCE.getHeight()*0.6f));
        loadingView = (LoadingView) contentView.findViewById(R.id.nearby_loading_view);
        refreshListView = (PullToRefreshListView)contentView.findViewById(R.id.nearby_refresh);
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
        refreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the list's own adapter, not the field, because addHeaderView wraps it and
                // positions include the location header. Tapping the header gives a null item,
                // which the check below skips.
                Adapter adapter = parent.getAdapter();
                ProductInfo product = (ProductInfo)adapter.getItem(position);
                if (product != null) {
                    // The product reaches ProductActivity through CacheManager, not through Intent
                    // extras.
                    CacheManager.INSTANCE.setSelectProductInfo(product);
                    Intent intent = new Intent(getActivity(), ProductActivity.class);
                    startActivity(intent);
                }
            }
        });
        footerView = (LoadingLabel)inflater.inflate(R.layout.loading_footer,null);
        footerView.setText(R.string.loading_footer);
        ListView listView = refreshListView.getRefreshableView();
        View locationView = LayoutInflater.from(getActivity()).inflate(R.layout.reloaction_layout,null);
        locationLabel = (TextView)locationView.findViewById(R.id.nearby_location);
        locationLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks repeated taps until onLocationChanged makes the label clickable again.
                locationLabel.setClickable(false);
                locationLabel.setText(R.string.location_hint);
                LocationServer.INSTANCE.relocation();
            }
        });
        listView.addHeaderView(locationView);
        adapter = new ProductsAdapter(getActivity());
        listView.setAdapter(adapter);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location updates are started on every resume and stopped in onPause, so fixes only
        // arrive while the fragment is in front.
        LocationServer.INSTANCE.setLocationChangedListener(this);
        LocationServer.INSTANCE.start();
    }

    @Override
    public void onPause() {
        LocationServer.INSTANCE.removeLocationChangedListener();
        LocationServer.INSTANCE.stop();
        super.onPause();
    }

    /**
     * 重新加载数据
     */
    private void reloadData() {
        // A load still running is for the old choice or place: it is ended, and loadPageData
        // cancels it.
        revertState();
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showStatus(true,R.string.loading_hint);
        refreshData();
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // A pull during any running load is dropped. onRefreshComplete still hides the spinner
        // that the gesture started.
        if (isLoadingData()) {
            refreshListView.onRefreshComplete();
        }
        else {
            loadingState = LoadingState.LoadingStateRefreshing;
            loadPageData(1);
        }
    }

    /**
     * 检查是否正在加载数据
     */
    private boolean isLoadingData() {
        return loadingState != LoadingState.LoadingStateIdle;
    }

    /**
     * 检查当前分页数据是否为最后一页
     */
    private boolean isLastPage() {
        // With no paging data yet, this is false, so loading more stays possible.
        return pageEntity != null && pageEntity.isLastPage();
    }

    /**
     * 加载分页数据
     */
    private void loadMoreData() {
        if (!isLoadingData() && !isLastPage()) {
            loadingState = LoadingState.LoadingStateLoadingMore;
            // The footer is added only for load-more; revertState removes it again.
            refreshListView.getRefreshableView().addFooterView(footerView);
            footerView.startLoading();
            int pageIndex = 1;
            // The next page follows the last one received, e.g. current page 3 requests page 4.
            // With no data or a zero count, page 1 is requested.
            if (pageEntity != null && pageEntity.getCount() != 0) {
                pageIndex = pageEntity.getCurrentPage() + 1;
            }
            loadPageData(pageIndex);
        }
    }

    /**
     * 加载指定分页的数据
     */
    private void loadPageData(int pageIndex) {
        // A request is sent only once a location is known; until then the load ends at once.
        if (currentLocation != null) {
            HttpUtil.safeCancelTask(currentTask);
            // Only lat, lng, page and type vary. source and orderby are fixed, so results are
            // always ordered by the "-range" key.
            currentTask = HttpService.executeHttpGet(this,HttpInterface.INSTANCE.productList(),new String[]{
                    "lat", String.valueOf(currentLocation.getLatitude()),
                    "lng", String.valueOf(currentLocation.getLongitude()),
                    "page",String.valueOf(pageIndex),
                    "type",menuBar.getCategoryId(),
                    "source","2",
                    "orderby","-range",
            });
        } else {
            revertState();
        }
    }

    @Override
    public void onExecuteResult(String result, HttpAsyncTask task) {
        // The state is saved before revertState resets it to Idle; the switch below needs it to
        // choose between replacing and appending.
        LoadingState cachedState = loadingState;
        revertState();
        if (TextUtils.isEmpty(result)) {
            onReceiveDataError();
        }
        else {
            ProductListWrapper listWrapper = HttpUtil.fromJson(result, ProductListWrapper.class);
            if (listWrapper == null || listWrapper.getResult() == null) {
                onReceiveDataError();
            }
            else {
                pageEntity = listWrapper.getResult().getPageEntity();
                // A zero count goes to the empty handler and leaves the adapter's current rows
                // unchanged.
                if (pageEntity.getCount() == 0) {
                    onReceiveDataEmpty();
                }
                else {
                    List<ProductInfo> dataList = listWrapper.getResult().getProductList();
                    if (dataList != null && !dataList.isEmpty()) {
                        // A saved Idle state matches neither case, so the list is left as it is.
                        switch (cachedState) {
                            case LoadingStateRefreshing:
                                adapter.setAdapterData(dataList);
                                break;
                            case LoadingStateLoadingMore:
                                adapter.addAdapterData(dataList);
                                break;
                        }
                    }
                    else {
                        //获取列表数据为空
                        onReceiveDataEmpty();
                    }
                }
            }
        }
    }

    /**
     * 设置加载状态
     */
    private void revertState() {
        loadingView.setVisibility(View.GONE);
        // Undoes only what the active state showed: the pull-to-refresh header for a refresh, or
        // the footer for a load-more. Idle needs nothing.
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu before inflating so that only the map action from menu_map is shown.
        menu.clear();
        ActionBar actionBar = supportActionBar();
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        getActivity().setTitle(R.string.nearby_title);
        inflater.inflate(R.menu.menu_map, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items return false, so the framework keeps offering them to other handlers.
        boolean handled = false;
        if (item.getItemId() == R.id.action_map) {
            handled = true;
            showMapActivity();
        }
        return handled;
    }

    private void showMapActivity() {
        Intent intent = new Intent(getActivity(),MapActivity.class);
        startActivity(intent);
    }

    @Override
    public void onLocationChanged(BDLocation location) {
        // A fix without an address is treated like a failed fix.
        if (location != null && location.hasAddr()) {
            // Before any earlier fix, the comparison below is against this initial value, so the
            // first fix with an address normally triggers a load.
            String lastAddress = "";
            if (currentLocation != null) {
                lastAddress = currentLocation.getAddrStr();
            }
            String nowAddress = location.getAddrStr();
            currentLocation = location;
            locationLabel.setText(nowAddress);
            locationLabel.setClickable(true);
            // Updates stop after one result; tapping the header label asks for a new one.
            LocationServer.INSTANCE.stop();
            // The comparison ignores case. A fix with the same address updates currentLocation but
            // keeps the list, even if the coordinates moved.
            if (!nowAddress.equalsIgnoreCase(lastAddress)) {
                reloadData();
            }
        }
        else {
            // currentLocation keeps its earlier value, so later loads still use the last good fix.
            locationLabel.setText(R.string.location_fail_hint);
            locationLabel.setClickable(true);
            LocationServer.INSTANCE.stop();
        }
    }

}
