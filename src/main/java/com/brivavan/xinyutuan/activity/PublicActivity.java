/*
 * Shows a paged, pull-to-refresh list of products for the category chosen before opening, which
 * can be re-filtered and re-sorted through a CategoryMenuBar. A LoadingState field records whether
 * a refresh of page 1, a load of the next page, or nothing is running. refreshData and
 * loadMoreData start a load only when the state is idle, and revertState ends whichever indicator
 * the state started and returns to idle. Each load is a GET with page, category id and sort key,
 * plus coordinates when a last location is known. onExecuteResult replaces the adapter data after
 * a refresh or appends to it after a load-more.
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
import com.brivavan.xinyutuan.bean.CategoryInfo;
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
import com.brivavan.xinyutuan.util.UIKit;
import com.brivavan.xinyutuan.views.CategoryMenuBar;
import com.brivavan.xinyutuan.views.LoadingLabel;
import com.brivavan.xinyutuan.views.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class PublicActivity extends BaseActivity implements
		HttpAsyncTask.OnExecuteListener {

	private CategoryMenuBar menuBar;
	private LoadingView loadingView;
	private PullToRefreshListView refreshListView;
	/**
	 * Keeps loads to one at a time, and also tells onExecuteResult whether to replace or append
	 * the data.
	 */
	private LoadingState loadingState = LoadingState.LoadingStateIdle;
	private LoadingLabel footerView;
	/**
	 * Holds the paging info from the last parsed reply. It is null until then, which makes the
	 * next page 1 and isLastPage false.
	 */
	private PageEntity pageEntity;
	private HttpGetTask currentTask;
	private ProductsAdapter adapter;

	enum LoadingState {
		LoadingStateIdle, LoadingStateRefreshing, LoadingStateLoadingMore
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_fragment);
		enableBackBehavior();
		menuBar = (CategoryMenuBar) findViewById(R.id.nearby_menu_bar);
		menuBar.setOnOptionChangedListener(new CategoryMenuBar.OnOptionChangedListener() {
			@Override
			public void onCategoryTypeChanged(String categoryId) {
				reloadData();
			}

			@Override
			public void onSortOrderChanged(String orderKey) {
				reloadData();
			}
		});
		// The dropdown takes 60% of the height reported by UIKit. For example, 1000 px gives 600.
		menuBar.setDropdownHeight((int) (0.6f * UIKit.INSTANCE.getHeight()));
		loadingView = (LoadingView) findViewById(R.id.nearby_loading_view);
		refreshListView = (PullToRefreshListView) findViewById(R.id.nearby_refresh);
		refreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Reaching the end of the list asks for the next page. loadMoreData
						// ignores this while a load runs or on the last page.
						loadMoreData();
					}
				});
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshData();
			}
		});
		refreshListView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Reading the item from the parent's adapter keeps positions in step with
						// any header or footer the list wraps around ProductsAdapter. A null item,
						// such as a footer row, is ignored.
						ProductInfo productInfo = (ProductInfo) parent
								.getAdapter().getItem(position);
						if (productInfo != null) {
							CacheManager.INSTANCE
									.setSelectProductInfo(productInfo);
							startActivity(new Intent(PublicActivity.this,
									ProductActivity.class));
						}
					}
				});
		// The footer is inflated once and reused. It is added for each load-more and removed again
		// in revertState.
		footerView = (LoadingLabel) LayoutInflater.from(this).inflate(
				R.layout.loading_footer, null);
		footerView.setText(R.string.loading_footer);
		ListView listView = refreshListView.getRefreshableView();
		adapter = new ProductsAdapter(this);
		listView.setAdapter(adapter);
		// resolveCategory runs before the first load, so the menu bar already holds the
		// preselected category when the request reads its id.
		resolveCategory();
		// The first load goes through loadMoreData. With pageEntity null it requests page 1 and
		// shows the footer spinner.
		loadMoreData();
	}

	private void resolveCategory() {
		CategoryInfo categoryInfo = CacheManager.INSTANCE.getSelectCategory();
		if (categoryInfo != null) {
			menuBar.setWillSelect(categoryInfo);
			setTitle(categoryInfo.name);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void reloadData() {
		// A load still running is for the old choice: it is ended, and refreshData cancels it.
		revertState();
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showStatus(true, R.string.loading_hint);
		refreshData();
	}

	private void refreshData() {
		// A pull while another load runs only closes the pull header, and the running load carries
		// on.
		if (isLoadingData()) {
			refreshListView.onRefreshComplete();
		} else {
			loadingState = LoadingState.LoadingStateRefreshing;
			// A refresh always starts again from page 1.
			loadPageData(1);
		}
	}

	private boolean isLoadingData() {
		// Any state other than idle counts as loading.
		return loadingState == LoadingState.LoadingStateIdle ? false : true;
	}

	private boolean isLastPage() {
		return pageEntity != null ? pageEntity.isLastPage() : false;
	}

	private void loadMoreData() {
		if (!isLoadingData() && !isLastPage()) {
			loadingState = LoadingState.LoadingStateLoadingMore;
			refreshListView.getRefreshableView().addFooterView(footerView);
			footerView.startLoading();
			// The next page is currentPage + 1 only when the last reply had items; otherwise it
			// restarts at 1. For example, currentPage 3 with count 20 requests page 4.
			int page = pageEntity != null && pageEntity.getCount() != 0 ? pageEntity
					.getCurrentPage() + 1 : 1;
			loadPageData(page);
		}
	}

	private void loadPageData(int page) {
		// Any earlier request is cancelled before currentTask is replaced.
		HttpUtil.safeCancelTask(currentTask);
		BDLocation location = LocationServer.INSTANCE.getLastLocation();
		// Without a known location, the lat and lng parameters are left out entirely rather than
		// sent empty.
		if (location == null) {
			currentTask = HttpService.executeHttpGet(this,
					HttpInterface.INSTANCE.productList(), new String[] { "page",
							String.valueOf(page), "type",
							menuBar.getCategoryId(), "orderby",
							menuBar.getOrderKey() });
		} else {
			currentTask = HttpService.executeHttpGet(this,
					HttpInterface.INSTANCE.productList(), new String[] { "lat",
							String.valueOf(location.getLatitude()), "lng",
							String.valueOf(location.getLongitude()), "page",
							String.valueOf(page), "type",
							menuBar.getCategoryId(), "orderby",
							menuBar.getOrderKey() });
		}
	}

	@Override
	protected void onDestroy() {
		HttpUtil.safeCancelTask(currentTask);
		super.onDestroy();
	}

	@Override
	public void onExecuteResult(String result, HttpAsyncTask task) {
		// The state is copied first because revertState resets it to idle, and the switch below
		// needs to know whether this load was a refresh or a load-more.
		LoadingState state = loadingState;
		revertState();
		if (TextUtils.isEmpty(result)) {
			onReceiveDataError();
		} else {
			ProductListWrapper wrapper = HttpUtil.fromJson(result,
					ProductListWrapper.class);
			if (wrapper == null || wrapper.getResult() == null) {
				onReceiveDataError();
			} else {
				// pageEntity is stored even when the count is 0, so later paging and isLastPage
				// follow the newest reply.
				pageEntity = wrapper.getResult().getPageEntity();
				if (pageEntity.getCount() == 0) {
					onReceiveDataEmpty();
				} else {
					List<ProductInfo> productInfoList = wrapper.getResult()
							.getProductList();
					if (productInfoList == null || productInfoList.isEmpty()) {
						onReceiveDataEmpty();
					} else {
						switch (state) {
						case LoadingStateRefreshing:
							adapter.setAdapterData(productInfoList);
							break;
						case LoadingStateLoadingMore:
							adapter.addAdapterData(productInfoList);
							break;
						default:
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Hides the full-screen loading view and ends the indicator the current state started: the
	 * pull header for a refresh, or the footer for a load-more.
	 */
	private void revertState() {
		loadingView.setVisibility(View.GONE);
		switch (loadingState) {
		case LoadingStateRefreshing:
			refreshListView.onRefreshComplete();
			break;
		case LoadingStateLoadingMore:
			footerView.stopLoading();
			refreshListView.getRefreshableView().removeFooterView(footerView);
			break;
		default:
			break;
		}
		loadingState = LoadingState.LoadingStateIdle;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// The map action opens MapActivity, and every other item falls through to the base class.
		if (item.getItemId() == R.id.action_map) {
			showMapActivity();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void showMapActivity() {
		startActivity(new Intent(this, MapActivity.class));
	}
}
