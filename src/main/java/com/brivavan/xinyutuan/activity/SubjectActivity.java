/*
 * Shows a list for one of two kinds of selection, where the selected item is read from
 * CacheManager rather than from the intent. For the second-kill type, the teams of the cached
 * SecondKill are shown at once and no request is made. Any other type value loads products from
 * the cached ad's action URL, and onExecuteResult turns the reply into a product list. While that
 * request runs the LoadingView covers the list, and on failure it becomes a tap-to-retry error
 * view. Tapping a row opens ProductActivity, by product id for teams and through the cache for
 * products.
 */
package com.brivavan.xinyutuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.adapter.ProductsAdapter;
import com.brivavan.xinyutuan.adapter.SecondTeamAdapter;
import com.brivavan.xinyutuan.bean.AdInfo;
import com.brivavan.xinyutuan.bean.ProductInfo;
import com.brivavan.xinyutuan.bean.ProductListWrapper;
import com.brivavan.xinyutuan.bean.SecondKill;
import com.brivavan.xinyutuan.bean.SecondTeam;
import com.brivavan.xinyutuan.bean.SpecialListWrapper;
import com.brivavan.xinyutuan.util.CacheManager;
import com.brivavan.xinyutuan.util.HttpAsyncTask;
import com.brivavan.xinyutuan.util.HttpGetTask;
import com.brivavan.xinyutuan.util.HttpInterface;
import com.brivavan.xinyutuan.util.HttpService;
import com.brivavan.xinyutuan.util.HttpUtil;
import com.brivavan.xinyutuan.views.LoadingView;

import java.util.List;

/**
 * Show activity and subjects' details.
 */
public class SubjectActivity extends BaseActivity implements HttpAsyncTask.OnExecuteListener {

    /**
     * Intent extra holding one of the TYPE_VALUE constants; if it is missing,
     * TYPE_VALUE_SECOND_KILL is used.
     */
    public static final String KEY_TYPE = "key_type";

    public static final int TYPE_VALUE_SECOND_KILL = 0;
    /**
     * TYPE_VALUE_TOPIC and TYPE_VALUE_SUBJECT take the same path, because resolveIntent tests only
     * for TYPE_VALUE_SECOND_KILL.
     */
    public static final int TYPE_VALUE_TOPIC = 1;
    public static final int TYPE_VALUE_SUBJECT = 2;

    private LoadingView loadingView;

    private ListView listView;

    /** Current type among {@link #TYPE_VALUE_SECOND_KILL}, {@link #TYPE_VALUE_TOPIC},
     *  {@link #TYPE_VALUE_SUBJECT}. */
    private int type;

    /**
     * Set only in updateTopicUI and kept so onDestroy can cancel the request.
     */
    private HttpGetTask currentTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableBackBehavior();
        initViews();
        // initViews must run first, because resolveIntent at once fills listView or loadingView.
        resolveIntent();
    }

    private void initViews() {
        setContentView(R.layout.subject_activity);
        listView = (ListView) findViewById(R.id.subject_list_view);
        loadingView = (LoadingView) findViewById(R.id.subject_loading_view);
    }

    private void resolveIntent() {
        this.type = getIntent().getIntExtra(KEY_TYPE, TYPE_VALUE_SECOND_KILL);
        if (type == TYPE_VALUE_SECOND_KILL) {
            updateSecondKillUi();
        } else {
            // Subject = topic
            updateTopicUI();
        }
    }

    /**
     * Update type of {@link #TYPE_VALUE_TOPIC}.
     */
    private void updateTopicUI() {
        AdInfo adInfo = CacheManager.INSTANCE.getSelectAdInfo();
        // With no cached ad, no request is made.
        if (adInfo != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showStatus(true, R.string.loading_hint);
            // The URL is the service entry point followed by the ad's action and a trailing "&";
            // the ad id is passed separately as a name and value pair.
            String url = HttpInterface.INSTANCE.getEntry() + adInfo.getAction() + "&";
            currentTask = HttpService.executeHttpGet(this, url, new String[]{"id", adInfo.getId()});
        }
    }

    /**
     * Update type of {@link #TYPE_VALUE_SECOND_KILL}.
     */
    private void updateSecondKillUi() {
        SecondKill secondKill = CacheManager.INSTANCE.getSelectSecondKill();
        // If no SecondKill is cached the list stays empty; this type makes no request, so
        // onExecuteResult is not reached from here.
        if (secondKill != null) {
            SecondTeamAdapter adapter = new SecondTeamAdapter(this);
            adapter.setAdapterData(secondKill.getSecondTeams());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SecondTeam team = (SecondTeam) parent.getAdapter().getItem(position);
                    if (team != null) {
                        Intent intent = new Intent(SubjectActivity.this, ProductActivity.class);
                        // Teams pass only the product id as an extra, while products from the
                        // topic list go through CacheManager.
                        intent.putExtra(ProductActivity.KEY_PRODUCT_ID, team.getId());
                        startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        HttpUtil.safeCancelTask(currentTask);
        super.onDestroy();
    }

    @Override
    protected void refreshUIWhenError() {
        loadingView.showStatus(false, R.string.connecting_error);
        // Tapping the error view retries the topic request once. The listener is then removed, so
        // further taps do nothing until another error sets it again.
        loadingView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateTopicUI();
                loadingView.setOnClickListener(null);
            }
        });

    }

    @Override
    protected void refreshUIWhenSuccess() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onExecuteResult(String result, HttpAsyncTask task) {
        if (result == null || TextUtils.isEmpty(result)) {
            onReceiveDataError();
        } else {
            refreshUIWhenSuccess();
            List<ProductInfo> productList;
            // Ad with id "1" returns a special list instead of a regular product list.
            if (CacheManager.INSTANCE.getSelectAdInfo().getId().equalsIgnoreCase("1")) {
                SpecialListWrapper wrapper = HttpUtil.fromJson(result, SpecialListWrapper.class);
                productList = wrapper == null ? null : wrapper.getProductList();
            } else {
                ProductListWrapper wrapper = HttpUtil.fromJson(result, ProductListWrapper.class);
                productList = wrapper == null || wrapper.getResult() == null ? null
                        : wrapper.getResult().getProductList();
            }
            // An answer that does not parse, or has no result, is shown as an error.
            if (productList == null) {
                // Shown again because refreshUIWhenSuccess hid it above, and refreshUIWhenError
                // draws its error status on this view.
                loadingView.setVisibility(View.VISIBLE);
                onReceiveDataError();
                return;
            }
            // A new adapter and click listener replace any set by an earlier reply.
            ProductsAdapter adapter = new ProductsAdapter(this);
            adapter.setAdapterData(productList);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ProductInfo data = (ProductInfo) parent.getAdapter().getItem(position);
                    // The tapped product is stored in CacheManager before ProductActivity starts.
                    CacheManager.INSTANCE.setSelectProductInfo(data);
                    startActivity(new Intent(SubjectActivity.this, ProductActivity.class));
                }
            });
        }
    }

}
