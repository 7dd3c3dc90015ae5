/*
 * Hosts the app's main screen: a TabHost whose tab changes swap one fragment per tab into a shared
 * container, plus startup and shutdown work. onCreate builds the tabs, starts an app-start HTTP
 * request whose JSON result is handled in onExecuteResult, registers the update helper for
 * download-complete broadcasts and may run an update check. onDestroy cancels that request and
 * unregisters the receiver. The tab position is the shared key: TAB_TAGS and FRAGMENT_CLASS are
 * read at the same index both to switch fragments and to route back presses to the current
 * fragment. A second back press within DELAY_TIME clears the stored cookie value and finishes the
 * activity.
 */
package com.brivavan.xinyutuan.activity;

import android.app.DownloadManager;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.bean.SplashData;
import com.brivavan.xinyutuan.bean.SplashResponse;
import com.brivavan.xinyutuan.fragment.BaseFragment;
import com.brivavan.xinyutuan.fragment.HomeFragment;
import com.brivavan.xinyutuan.fragment.NearbyFragment;
import com.brivavan.xinyutuan.fragment.SettingFragment;
import com.brivavan.xinyutuan.fragment.UserHomeFragment;
import com.brivavan.xinyutuan.util.CacheManager;
import com.brivavan.xinyutuan.util.CheckUpdateUtil;
import com.brivavan.xinyutuan.util.HttpAsyncTask;
import com.brivavan.xinyutuan.util.HttpInterface;
import com.brivavan.xinyutuan.util.HttpService;
import com.brivavan.xinyutuan.util.HttpUtil;
import com.brivavan.xinyutuan.util.LocationServer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

public class HomeActivity extends BaseActivity implements
        TabHost.OnTabChangeListener, Handler.Callback, HttpAsyncTask.OnExecuteListener {
    private TabHost tabHost;
    private HttpAsyncTask asyncTask;
    /**
     * Window in milliseconds after a first back press during which a second press exits; 3000
     * means the flag is reset three seconds later.
     */
    private static final long DELAY_TIME = 3000;
    /**
     * Message code posted to exitHandler to clear backPressed; handleMessage reacts only to this
     * value.
     */
    private static final int WHAT_RESET_FLAG = 1;
    /**
     * 本fragment class数组应该和tab tag数组一一对应
     */
    private final Class[] FRAGMENT_CLASS = {
            HomeFragment.class,
            NearbyFragment.class,
            UserHomeFragment.class,
            SettingFragment.class};
    /**
     * Each tag is used as the TabSpec id, the fragment manager tag and the back stack entry name,
     * so position i here must match position i in FRAGMENT_CLASS and in the tab name and icon
     * resources.
     */
    private final String[] TAB_TAGS = {
            "HomeFragment",
            "NearbyFragment", "UserHomeFragment",
            "SettingFragment"};
    private Handler exitHandler;
    /**
     * True from a first back press until either the reset message arrives or the activity
     * finishes.
     */
    private boolean backPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page);
        initView();
        // Built with this activity as its Callback, so the delayed reset message is handled in
        // handleMessage on the thread that ran onCreate.
        exitHandler = new Handler(this);
        // The task is kept so onDestroy can cancel it; this activity is passed in and implements
        // HttpAsyncTask.OnExecuteListener, whose onExecuteResult handles the response.
        asyncTask = HttpService.executeHttpGet(this, HttpInterface.INSTANCE.appStart());
        // Paired with unregisterReceiver in onDestroy; both use the same CheckUpdateUtil instance.
        registerReceiver();
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);

        checkUpdate();
    }

    /**
     * The CacheManager flag gates the check, and it is set to false whether or not the user's
     * preference allowed it, so even with checks turned off the flag is cleared.
     */
    private void checkUpdate() {
        boolean isNeedCheckUpdate = CacheManager.INSTANCE.isNeedUpdate();
        if (isNeedCheckUpdate) {
            SharedPreferences preferences = getSharedPreferences(CacheManager.INSTANCE.getSharedPreferencesName(), MODE_PRIVATE);
            // A missing preference counts as enabled.
            boolean checkUpdate = preferences.getBoolean("com.john.groupbuy.check_update_key", true);
            if (checkUpdate) {
                CheckUpdateUtil.getInstance().CheckUpdate(this, true);
            }
            CacheManager.INSTANCE.setNeedUpdate(false);
        }
    }

    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(CheckUpdateUtil.getInstance(), filter);
    }

    private void initView() {
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() must run before tabs are added to a TabHost obtained by id.
        tabHost.setup();
        // The listener is set before tabs are added, so the TabHost's selection of the first added
        // tab goes through onTabChanged and shows that tab's fragment.
        tabHost.setOnTabChangedListener(this);
        tabHost.getTabWidget().setDividerDrawable(null);

        Resources res = getResources();
        if (res != null) {
            try {
                // Icons and names are read at the same index i and TAB_TAGS[i] supplies the tag,
                // so all three must share one order; the loop length comes from the name array.
                TypedArray tabIconArray = res.obtainTypedArray(R.array.tab_bar_selector);
                String[] tabNames = res.getStringArray(R.array.tab_bar_name_array);
                if (tabNames != null && tabIconArray != null) {
                    for (int i = 0; i < tabNames.length; i++) {
                        TabHost.TabSpec tabSpec = tabHost.newTabSpec(TAB_TAGS[i]);
                        tabSpec.setIndicator(getIndicator(tabNames[i], tabIconArray.getDrawable(i)));
                        tabSpec.setContent(android.R.id.tabcontent);
                        tabHost.addTab(tabSpec);
                    }
                    // The TypedArray is recycled after the loop, and only when both arrays were
                    // obtained.
                    tabIconArray.recycle();
                }
            } catch (Resources.NotFoundException e) {
                // A missing resource leaves the tab host with whatever tabs were added before the
                // exception.
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据指定的位置创建相应的fragment
     *
     * @param index 指定的位置
     * @return 创建的fragment
     */
    private Fragment createFragment(int index) {
        Fragment fragment = null;
        try {
            // Uses the class's no-argument constructor; if reflection fails, the method returns
            // null.
            fragment = (Fragment) FRAGMENT_CLASS[index].newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return fragment;
    }

    /**
     * 转到一个指定的fragment页面
     *
     * @param index 指定的是哪个页面
     */
    private void switchToFragment(int index) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Reuses a fragment already registered under this tab's tag, so coming back to a tab does
        // not build a new instance.
        Fragment fragment = fragmentManager.findFragmentByTag(TAB_TAGS[index]);
        if (fragment == null) {
            fragment = createFragment(index);
        }

        // A null list is taken to mean nothing has been added yet, so the first fragment is added
        // instead of replacing.
        List fragments = fragmentManager.getFragments();
        if (fragments == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, fragment, TAB_TAGS[index]).addToBackStack(TAB_TAGS[index]).commit();
        } else {
            // 防止back stack 堆积
            if (fragmentManager.getBackStackEntryCount() > 5) {
                // With more than five entries, one entry is popped before the replace below pushes
                // a new one; for example, with six entries, one is popped and then one is added.
                Log.e(HomeActivity.class.getSimpleName(), "remove fragment from back stack");
                fragmentManager.popBackStack();
            }
            // Every tab switch is recorded on the back stack under the tab's tag.
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, fragment, TAB_TAGS[index]).addToBackStack(TAB_TAGS[index]).commit();
        }
    }

    private View getIndicator(String tabName, Drawable drawable) {
        // Inflated without a parent; the TabHost attaches the view when the tab is added.
        View indicator = getLayoutInflater().inflate(
                R.layout.item_tab_bar, null);
        ImageView tabIcon = (ImageView) indicator.findViewById(R.id.item_icon);
        tabIcon.setImageDrawable(drawable);
        TextView tabLabel = (TextView) indicator.findViewById(R.id.item_label);
        tabLabel.setText(tabName);
        return indicator;
    }

    @Override
    public void onTabChanged(String tabId) {
        // The tabId string is ignored; the current position indexes TAB_TAGS and FRAGMENT_CLASS.
        int index = tabHost.getCurrentTab();
        switchToFragment(index);
        // Recreates the options menu for the newly shown tab.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        // The visible fragment gets the first chance; the two-press exit runs only when it returns
        // false.
        if (!onFragmentBackPressed()) {
            // Example: a press at t=0 sets the flag and schedules a reset for t=3000 ms; a second
            // press at t=2000 finishes, while one at t=3500 finds the flag cleared and starts
            // over.
            if (backPressed) {
                //退出时清除cookie
                SharedPreferences cookieShare = getSharedPreferences("Cookie", MODE_PRIVATE);
                SharedPreferences.Editor editor = cookieShare.edit();
                // The value is overwritten with an empty string rather than removed, and commit
                // writes it synchronously before finish.
                editor.putString("cookieValue", "");
                editor.commit();

                finish();
            } else {
                backPressed = true;
                exitHandler.sendEmptyMessageDelayed(WHAT_RESET_FLAG, DELAY_TIME);
                showToast(R.string.exit_app_tips);
            }
        }
    }

    /**
     * Looks up the fragment under the current tab's tag and casts it to BaseFragment, so every
     * class in FRAGMENT_CLASS must extend BaseFragment; with no fragment under that tag it reports
     * the press as unhandled.
     */
    private boolean onFragmentBackPressed() {
        boolean handle = false;
        int index = tabHost.getCurrentTab();
        FragmentManager fragmentManager = getSupportFragmentManager();
        BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(TAB_TAGS[index]);
        if (fragment != null) {
            handle = fragment.onBackPressed();
        }
        return handle;
    }

    private void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending app-start request before the activity goes away.
        HttpUtil.safeCancelTask(asyncTask);
        LocationServer.INSTANCE.destroyServer();
        CacheManager.INSTANCE.onExitApp();
        // Matches the registerReceiver call made in onCreate.
        unregisterReceiver(CheckUpdateUtil.getInstance());
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns true only for WHAT_RESET_FLAG, marking that message as consumed.
        boolean handle = false;
        switch (msg.what) {
            case WHAT_RESET_FLAG:
                backPressed = false;
                handle = true;
                break;
        }
        return handle;
    }

    @Override
    public void onExecuteResult(String result, HttpAsyncTask task) {
        // Parses the app-start JSON; the raw string is written to splash.json only when the splash
        // image finishes loading, so a failed or cancelled load, an empty image address or missing
        // splash data writes nothing.
        SplashResponse response = HttpUtil.fromJson(result, SplashResponse.class);
        if (response != null && (response.getSplashData() != null)) {
            SplashData data = response.getSplashData();
            String imageUrl = data.getImage();
            if (!TextUtils.isEmpty(imageUrl)) {
                // Copied into a final local so the anonymous listener can use it.
                final String json = result;
                ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Log.e(getClass().getSimpleName(), "ic_splash image completed");
                        writeDataToFile(json);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });

            }
        }
    }

    /**
     * Replaces the private splash.json with the full response text in the platform default
     * charset; closing the BufferedWriter in finally flushes it and also closes the underlying
     * stream, before the explicit close of that stream.
     */
    private void writeDataToFile(String content) {
        try {
            FileOutputStream fileOutputStream = openFileOutput("splash.json", MODE_PRIVATE);
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(fileOutputStream));
            try {
                bufferedWriter.write(content);
            } finally {
                bufferedWriter.close();
            }
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
