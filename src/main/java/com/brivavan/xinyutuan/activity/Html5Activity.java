/*
 * Shows a web page in a WebView whose start address is either loaded at once or fetched first,
 * with menu actions for refresh, sharing, orders and coupons. onCreate runs initTitle, initView,
 * getCurrHtmlUrl and initShareSdk in that order; getCurrHtmlUrl either loads right away or waits
 * for an HTTP request, and every path ends in setUrl2WebView. The WebView clients keep currHtmlUrl
 * and currHtmlTitle current as the user navigates, and share() reads those fields to build the
 * shared text and link. Order and coupon actions open their screens only for a logged-in user and
 * otherwise start the login screen.
 */
package com.brivavan.xinyutuan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.util.Html5Utils;
import com.brivavan.xinyutuan.util.OKHttpUtil;
import com.brivavan.xinyutuan.util.UserCenter;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.socialize.bean.ShareType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class Html5Activity extends BaseActivity {
    public static final String Html5Id = "999";
    private static final String SiteLogoUrl = "http://www.groupbuy-site.example/static/theme/site/img/logo.png";
    private static final String Title = "新余电影在线选座";
    private static final String TAG = Html5Activity.class.getName();
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private UMSocialService socialService;
    /**
     * Title of the latest page reported by the WebChromeClient, used as the body text in share().
     */
    private String currHtmlTitle;
    /**
     * Address of the page shown: set by setUrl2WebView and by every link followed, and used as the
     * share link.
     */
    private String currHtmlUrl;
    /**
     * Read from a boolean resource in both initShareSdk and onCreateOptionsMenu; when false,
     * socialService is never created and the share item is hidden.
     */
    private boolean supportShare = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html5);
        initTitle();
        initView();
        getCurrHtmlUrl();
        initShareSdk();
    }

    private void initTitle() {
        setTitle(Title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_html5, menu);
        supportShare = getResources().getBoolean(R.bool.supportShare);
        // Hides the share entry when sharing is turned off, matching initShareSdk, which then
        // leaves socialService unset.
        if (!supportShare) {
            menu.findItem(R.id.action_share).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unknown items return false so the framework can pass them to other handlers.
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow enabled in initTitle closes this screen.
                finish();
                break;
            case R.id.action_refresh:
                refreshWebView();
                break;
            case R.id.action_share:
                share();
                break;
            case R.id.action_myorder:
                // Both account actions check login first and send a logged-out user to login
                // instead.
                if (isLogin()) {
                    showOrderActivity();
                } else {
                    login();
                }
                break;
            case R.id.action_mycoupon:
                if (isLogin()) {
                    showMyCoupons();
                } else {
                    login();
                }
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }

    private void initView() {
        mProgressBar = (ProgressBar) findViewById(R.id.html5_progressBar);
        initWebView();

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mWebView = (WebView) findViewById(R.id.html5_webview);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Records each followed link so share() uses the page the user is on; loading it
                // here and returning true keeps navigation inside this WebView.
                currHtmlUrl = url;
                Log.i(TAG, "shouldOverrideUrlLoading->currHtmlUrl:" + currHtmlUrl);
                view.loadUrl(url);// 使用当前WebView加载下一个网页
                return true;
            }

        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                currHtmlTitle = title;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Hides the bar once progress reaches 100 and shows it again for the next load;
                // for example, 40 shows the bar at 40 and 100 hides it.
                if (newProgress >= 100) {
                    //加载完毕
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    if (mProgressBar.getVisibility() == View.GONE)
                        mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                }
            }
        });
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);//不仅便于调试，而且让html页面的javascript功能可用
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//使用缓存，若无则到网络获取

        webSettings.setUseWideViewPort(true);//该语句使得WEBVIEW可以正常显示<meta name="viewport" content="width=device-width,inital-scale=1.0,maximum-scale=1.0,user-scalable=no" /> 这样的网页
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setBuiltInZoomControls(true);//设置内置的缩放控件.若为false,则该webView不可缩放
        webSettings.setSupportZoom(true);//设置此属性,可任意比例缩放

        mWebView.requestFocusFromTouch();
        webSettings.setNeedInitialFocus(true);//WebView 中的页面当加载完成时，WebView 询问是否需要为当前页面设定初始的焦点, 默认值为true , 感觉不错就设置为true了

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//页面排列,一列排列页面
        webSettings.setAllowFileAccess(true);// 设置允许访问文件数据
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
    }


    //获取HTML5的中的Url
    private void getCurrHtmlUrl() {
        // When no network data is needed, the page loads at once; otherwise a dialog stays up
        // while the address is fetched.
        boolean needGetNetworkData = Html5Utils.needGetNetworkUrl(this);
        if (!needGetNetworkData) {
            setUrl2WebView();
        } else {
            showBaseDialog("获取数据中，请稍后!");
            OKHttpUtil.getHtml5Url(new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dismissBaseDialog();
                    // The response is stored before setUrl2WebView reads the address back through
                    // Html5Utils, so the fresh value is loaded.
                    Html5Utils.storeGotoHtmlData(Html5Activity.this, responseInfo.result);
                    setUrl2WebView();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    error.printStackTrace();
                    dismissBaseDialog();
                    // On failure the dialog is still dismissed and a page still loads, using
                    // whatever Html5Utils.getSiteUrl returns without the new data.
                    setUrl2WebView();

                }
            });

        }

    }

    //更新界面，并且刷新
    private void setUrl2WebView() {
        // Resets currHtmlUrl to the site address, so share() links there until the user follows
        // another link.
        currHtmlUrl = Html5Utils.getSiteUrl(this);
        Log.i(TAG, "setUrl2WebView->currHtmlUrl:" + currHtmlUrl);
        mWebView.loadUrl(currHtmlUrl);
    }

    private void refreshWebView() {
        // Reloads the page currently shown, which may differ from the start address.
        mWebView.reload();
    }

    /**
     * Runs only when supportShare is true: creates the share service and registers two UMWXHandler
     * instances with the same key and secret resources, the second one marked for circle sharing.
     */
    private void initShareSdk() {
        supportShare = getResources().getBoolean(R.bool.supportShare);
        if (supportShare) {
            socialService = UMServiceFactory.getUMSocialService("com.umeng.share");
            socialService.setShareType(ShareType.NORMAL);

            String appID = getString(R.string.wx_key);
            String appSecret = getString(R.string.wx_secret);
            // 添加微信平台
            UMWXHandler wxHandler = new UMWXHandler(this, appID, appSecret);
            wxHandler.addToSocialSDK();

            // 添加微信朋友圈
            UMWXHandler wxCircleHandler = new UMWXHandler(this, appID, appSecret);
            wxCircleHandler.setToCircle(true);
            wxCircleHandler.addToSocialSDK();
            // Turns on the share library's own logging.
            com.umeng.socialize.utils.Log.LOG = true;
        }
    }

    /**
     * Builds the text from Title, a newline and the current page title, then wraps it with the
     * format_share resource and the app name; for a page titled "Seats" the inner text is Title +
     * "\n" + "Seats". The same text, Title, currHtmlUrl and site logo go into the plain,
     * UMWXHandler and circle contents. Uses the socialService created in initShareSdk.
     */
    private void share() {
        String shareTitle = Title;
        String shareContent = currHtmlTitle;
        String shareUrl = currHtmlUrl;

        String shareText = shareTitle + "\n" + shareContent;
        shareText = getString(R.string.format_share, getString(R.string.app_name), shareText);
        socialService.setShareContent(shareText);
        socialService.setShareMedia(new UMImage(this, SiteLogoUrl));

        //weixin
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(shareText);
        weixinContent.setTitle(shareTitle);
        weixinContent.setTargetUrl(shareUrl);
        weixinContent.setShareImage(new UMImage(this, SiteLogoUrl));
        socialService.setShareMedia(weixinContent);

        //weixin friend circle
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(shareText);
        circleMedia.setTitle(shareTitle);
        circleMedia.setShareImage(new UMImage(this, SiteLogoUrl));
        circleMedia.setTargetUrl(shareUrl);
        socialService.setShareMedia(circleMedia);

        // Opens the share panel with everything set above.
        socialService.openShare(this, false);
    }

    private void showOrderActivity() {
        Intent intent = new Intent(this, MyOrderActivity.class);
        startActivity(intent);
    }


    private void showMyCoupons() {
        Intent intent = new Intent(this, MyCouponActivity.class);
        startActivity(intent);
    }

    private boolean isLogin() {
        return UserCenter.INSTANCE.isUserLogin();

    }

    private void login() {
        Intent intent = new Intent(this, LoginActivity.class);
        // Starts login with request code 2; the order or coupon action that led here is not
        // repeated by this method.
        startActivityForResult(intent, 2);
    }
}
