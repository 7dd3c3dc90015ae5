/*
 * Shows a paged list of remarks for the team id passed in the intent. It supports pull-to-refresh
 * and loads the next page automatically when the last row becomes visible. The single loadingState
 * field gates both paths, so only one request is in flight at a time; loadPageData sends the GET
 * and onExecuteResult receives the reply. onExecuteResult copies the state before revertState
 * resets the UI to idle, then either replaces the adapter rows (refresh) or appends them (load
 * more). pageEntity from the latest response decides the next page number and whether the last
 * page was reached.
 */
package com.brivavan.xinyutuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.adapter.UserRemarkAdapter;
import com.brivavan.xinyutuan.bean.PageEntity;
import com.brivavan.xinyutuan.bean.UserRemarkData;
import com.brivavan.xinyutuan.bean.UserRemarkResponse;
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

public class UserRemarkActivity extends BaseActivity implements HttpAsyncTask.OnExecuteListener {
    /**
     * Intent extra key for the team id, which is sent as the "id" query parameter of every page
     * request.
     */
    public static final String KEY_TEAM_ID = "KEY_TEAM_ID";
    /**
     * Idle means no request is running; any other value blocks new refresh and load-more requests
     * until revertState sets it back.
     */
    private LoadingState loadingState = LoadingState.LoadingStateIdle;
    private UserRemarkAdapter adapter;
    /**
     * Paging info from the most recent parsed response; while it is null, loadMoreData asks for
     * page 1 and isLastPage is false.
     */
    private PageEntity pageEntity;
    /**
     * Kept so a newer request or onDestroy can cancel the one still running.
     */
    private HttpGetTask currentTask;
    private String teamId;
    private LoadingView loadingView;
    private PullToRefreshListView refreshListView;
    private LoadingLabel footerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enableBackBehavior();

        setContentView(R.layout.user_remark_activity);

        loadingView = (LoadingView) findViewById(R.id.user_remark_loading_view);
        refreshListView = (PullToRefreshListView) findViewById(R.id.user_remark_refresh);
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
        // Inflated once and then added and removed around each load-more request, rather than
        // staying in the list.
        footerView = (LoadingLabel) LayoutInflater.from(this).inflate(R.layout.loading_footer, null);
        footerView.setText(R.string.loading_footer);
        ListView listView = refreshListView.getRefreshableView();
        adapter = new UserRemarkAdapter(this);
        listView.setAdapter(adapter);

        // teamId must be read before the first request, because loadPageData sends it.
        resolveIntent();

        // The first load goes through the load-more path, so page 1 shows the footer spinner and
        // is appended to the empty adapter.
        loadMoreData();
        setTitle(R.string.display_comment);
    }

    private void resolveIntent() {
        Intent intent = getIntent();
        teamId = intent.getStringExtra(KEY_TEAM_ID);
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
     * Shows the full-screen loading indicator and then starts a page-1 refresh; revertState hides
     * the indicator again when any result arrives.
     */
    private void reloadData() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showStatus(true, R.string.loading_hint);

        refreshData();
    }

    /**
     * If a request is already running, the pull gesture is ended at once so the header does not
     * keep spinning; otherwise page 1 is fetched and its rows replace the list.
     */
    private void refreshData() {
        if (isLoadingData()) {
            refreshListView.onRefreshComplete();
            return;
        }
        loadingState = LoadingState.LoadingStateRefreshing;
        loadPageData(1);
    }

    private boolean isLoadingData() {
        return loadingState != LoadingState.LoadingStateIdle;
    }

    /**
     * False before any response has arrived, so the first load-more is never blocked by it.
     */
    private boolean isLastPage() {
        return pageEntity != null && pageEntity.isLastPage();
    }


    /**
     * Does nothing while a request runs or after the last page. Otherwise it requests the page
     * after the current one: with currentPage 2 and a nonzero count it asks for page 3, and with
     * no pageEntity or a count of 0 it asks for page 1.
     */
    private void loadMoreData() {
        if (isLoadingData() || isLastPage()) {
            return;
        }
        loadingState = LoadingState.LoadingStateLoadingMore;
        ListView listView = refreshListView.getRefreshableView();
        listView.addFooterView(footerView);
        footerView.startLoading();

        int page = 1;
        if (pageEntity != null && pageEntity.getCount() != 0) {
            page = pageEntity.getCurrentPage() + 1;
        }
        loadPageData(page);

    }

    /**
     * Cancels any earlier task, then starts a GET with type 3, the team id and the page number;
     * this activity receives the result as the listener.
     */
    private void loadPageData(int page) {
        HttpUtil.safeCancelTask(currentTask);
        currentTask = HttpService.executeHttpGet(this, HttpInterface.INSTANCE.getRemark(), new String[]{"type", "3", "id", teamId, "page", String.valueOf(page)});
    }

    @Override
    protected void onDestroy() {
        HttpUtil.safeCancelTask(currentTask);
        super.onDestroy();
    }

    @Override
    public void onExecuteResult(String result, HttpAsyncTask task) {
        // Copied first because revertState resets loadingState to Idle, yet the switch below still
        // needs to know whether this reply was a refresh or a load-more.
        LoadingState state = loadingState;
        // The UI is reset on every outcome, including errors and empty pages, so neither the pull
        // header nor the footer stays visible.
        revertState();
        if (TextUtils.isEmpty(result)) {
            onReceiveDataError();
            return;
        }
        UserRemarkResponse response = HttpUtil.fromJson(result, UserRemarkResponse.class);
        if (response == null || response.getRemarkWrapper() == null) {
            onReceiveDataError();
            return;
        }

        // Stored before the empty checks, so a count of 0 makes the next load-more start again
        // from page 1.
        pageEntity = response.getRemarkWrapper().getPageEntity();
        if (pageEntity.getCount() == 0) {
            onReceiveDataEmpty();
            return;
        }

        List<UserRemarkData> userRemarkDatas = response.getRemarkWrapper().getRemarkDataList();
        if (userRemarkDatas == null || userRemarkDatas.isEmpty()) {
            onReceiveDataEmpty();
            return;
        }

        // A refresh result replaces the adapter contents, while a load-more result is appended
        // after the rows already shown.
        switch (state) {

            case LoadingStateRefreshing:
                adapter.replaceWith(userRemarkDatas);
                break;
            case LoadingStateLoadingMore:
                adapter.addData(userRemarkDatas);
            default:
                break;
        }
    }

    /**
     * Undoes the UI of whichever load was running, either ending the pull-to-refresh header or
     * stopping and removing the footer, then marks the activity idle.
     */
    private void revertState() {
        loadingView.setVisibility(View.GONE);
        switch (loadingState) {
            case LoadingStateRefreshing:
                refreshListView.onRefreshComplete();
                break;
            case LoadingStateLoadingMore:
                footerView.stopLoading();
                ListView listView = refreshListView.getRefreshableView();
                listView.removeFooterView(footerView);
                break;
            default:
                break;
        }

        loadingState = LoadingState.LoadingStateIdle;
    }

    enum LoadingState {
        LoadingStateIdle,
        LoadingStateRefreshing,
        LoadingStateLoadingMore
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consume = false;
        // The map action opens MapActivity; every other item is passed to the base class.
        if (item.getItemId() == R.id.action_map) {
            consume = true;
            showMapActivity();
        } else {
            consume = super.onOptionsItemSelected(item);
        }

        return consume;
    }

    private void showMapActivity() {
        Intent intent = new Intent(this, MapActivity.class);
        startActivity(intent);
    }

}
