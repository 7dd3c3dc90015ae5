/*
 * Shows a paged list of orders for the type id passed in the arguments. Pull-to-refresh asks for
 * page 1 and reaching the last row asks for the next page; both go through loadPageData, which
 * cancels any running request and starts a new one. loadingState lets only one load run at a time
 * and tells onExecuteResult whether to replace or append the rows. revertState stops the matching
 * indicator and returns the fragment to idle.
 */
package com.brivavan.xinyutuan.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.adapter.OrderListAdapter;
import com.brivavan.xinyutuan.bean.OrderItemData;
import com.brivavan.xinyutuan.bean.OrderResponseWrapper;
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

public class MyOrderFragment extends BaseFragment {

	/**
	 * Argument key whose value is sent as the "type" request parameter.
	 */
	public static final String KEY_ID = "KEY_ID";
	private LoadingView loadingView;
	private PullToRefreshListView refreshListView;
	private String currentId;
	private LoadingState loadingState = LoadingState.LoadingStateIdle;
	private PageEntity pageEntity;
	private OrderListAdapter adapter;
	private HttpGetTask currentTask;
	private LoadingLabel footerView;

	@Override
	protected View onCreateRootView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the fragment framework attaches the returned view.
		View rootView = inflater.inflate(R.layout.my_order_fragment, null);
		loadingView = (LoadingView) rootView
				.findViewById(R.id.my_order_loading_view);
		refreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.my_order_refresh);

		refreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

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

		footerView = (LoadingLabel) inflater.inflate(R.layout.loading_footer, null);
		footerView.setText(R.string.loading_footer);
		
		ListView listView = refreshListView.getRefreshableView();
		adapter = new OrderListAdapter(getActivity());
		listView.setAdapter(adapter);

		// currentId must be read before the first request builds its parameters.
		resolveArgument();
		// With no pageEntity yet, this requests page 1, and its rows are appended to the empty
		// adapter.
		loadMoreData();
		return rootView;
	}

	private void resolveArgument() {
		Bundle args = getArguments();
		if (args != null) {
			currentId = args.getString(KEY_ID);
		}
	}

	private void reloadData() {
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showStatus(true, R.string.loading_hint);
		refreshData();
	}

	enum LoadingState {
		LoadingStateIdle, LoadingStateRefreshing, LoadingStateLoadingMore
	}

	private void refreshData() {
		// A pull made while another load runs just closes the pull header, so no second request
		// starts.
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
		// Before any response, pageEntity is null, which counts as not being on the last page.
		return pageEntity != null && pageEntity.isLastPage();
	}

	private void loadMoreData() {
		if (!isLoadingData() && !isLastPage()) {
			loadingState = LoadingState.LoadingStateLoadingMore;
			refreshListView.getRefreshableView().addFooterView(footerView);
			footerView.startLoading();
			// The next page follows the last one received, so currentPage 2 gives page 3; with no
			// entity or a zero count, loading starts at 1.
			int page = 1;
			if (pageEntity != null && pageEntity.getCount() != 0) {
				page = pageEntity.getCurrentPage() + 1;
			}
			loadPageData(page);
		}
	}

	private void loadPageData(int page) {
		// Cancels the previous request so that at most one is in flight.
		HttpUtil.safeCancelTask(currentTask);
		// Parameters are name/value pairs in sequence: type=currentId, then page=n.
		currentTask = HttpService.executeHttpGet(this, HttpInterface.INSTANCE
				.myOrders(), new String[] { "type", currentId, "page",
				String.valueOf(page) });
	}

	@Override
	public void onDestroy() {
		// Cancelling here keeps a late response from touching the views of a destroyed fragment.
		HttpUtil.safeCancelTask(currentTask);
		super.onDestroy();
	}

	@Override
	public void onExecuteResult(String result, HttpAsyncTask task) {
		// The state is captured before revertState resets it to idle, because it decides between
		// replacing and appending below.
		LoadingState state = loadingState;
		revertState();
		if (TextUtils.isEmpty(result)) {
			onReceiveDataError();
			return;
		}
		OrderResponseWrapper wrapper = HttpUtil.fromJson(result,
				OrderResponseWrapper.class);
		if (wrapper != null && wrapper.isValid()) {
			// pageEntity is stored before the checks below, so later page numbers and isLastPage
			// follow this response even when no rows are shown.
			pageEntity = wrapper.getResultWrapper().getPageEntity();
			if (pageEntity.getCount() == 0) {
				onReceiveDataEmpty();
				return;
			}
			List<OrderItemData> dataList = wrapper.getResultWrapper()
					.getOrderItemDataList();

			if (dataList != null && !dataList.isEmpty()) {
				switch (state) {
				case LoadingStateRefreshing:
					adapter.replaceWith(dataList);
					break;

				case LoadingStateLoadingMore:
					adapter.addData(dataList);
					break;

				// Idle leaves the adapter unchanged.
				default:
					break;
				}
			} else {
				onReceiveDataEmpty();
			}
		} else {
			onReceiveDataError();
		}
	}

	/**
	 * Hides the full loading view and stops only the indicator that matches the current state,
	 * removing the footer that loadMoreData added, then marks the fragment idle.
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

}
