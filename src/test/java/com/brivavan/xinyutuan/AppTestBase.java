package com.brivavan.xinyutuan;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.PayPlugin;

import com.brivavan.xinyutuan.activity.MyOrderActivity;
import com.brivavan.xinyutuan.bean.LoginResult;
import com.brivavan.xinyutuan.util.CacheManager;
import com.brivavan.xinyutuan.util.HttpAsyncTask;
import com.brivavan.xinyutuan.util.HttpInterface;
import com.brivavan.xinyutuan.util.HttpService;
import com.brivavan.xinyutuan.util.HttpUtil;
import com.brivavan.xinyutuan.util.UserCenter;
import com.brivavan.xinyutuan.views.LoadingView;
import com.brivavan.xinyutuan.views.MyOrderCell;
import com.tencent.mm.sdk.modelpay.WXPay;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against a stub server (stubs/server) started afresh from its seed
 * for each test, logged out: HttpInterface points at it, and the fixed groupbuy.example URLs reach
 * it through the proxy properties. Payments answer not paid. Seed users and data:
 * stubs/server/seed.json.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	private static StubServer server;

	protected static StubServer server() {
		return server;
	}

	@Before
	public void pointAppAtServer() {
		server = StubServer.start();
		UserCenter.INSTANCE.logout();
		CacheManager.INSTANCE.onExitApp();
		DeviceLocation.forget();
		HttpInterface.INSTANCE.setDomain(server().url(), "/appapi/api.php?s=");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server().port()));
		PayPlugin.setAnswer(PayPlugin.RESULT_NOT_PAID);
		WXPay.setAnswer(WXPay.ERR_NOT_PAID);
	}

	@After
	public void stopServer() {
		// Requests still running would answer into the next test: they finish in this one.
		waitForRequests();
		server.stop();
	}

	/** Waits until the app's running and queued requests have finished. */
	protected static void waitForRequests() {
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
	}

	/** Runs the main looper and waits for background requests until the condition holds (10 s at most). */
	protected static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("condition not met within 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Logs in at the app's login address with the app's GET task, so the PHPSESSID cookie is
	 * stored, and marks the user logged in as LoginView does.
	 */
	protected static void login(String name, String pwd) {
		String answer = request(HttpInterface.INSTANCE.login(), "name", name, "pwd", pwd);
		LoginResult result = HttpUtil.fromJson(answer, LoginResult.class);
		assertNotNull("login refused: " + answer, result == null ? null : result.userInfo);
		UserCenter.INSTANCE.setUserInfo(result.userInfo);
		UserCenter.INSTANCE.setLoginStatus(UserCenter.LoginStatus.UserLogin);
	}

	/** Sends the app's own GET (stored cookie included) and gives its answer ("null" on failure). */
	protected static String request(String path, String... params) {
		final AtomicReference<String> answer = new AtomicReference<String>();
		HttpAsyncTask.OnExecuteListener listener = (result, self) -> answer.set(String.valueOf(result));
		HttpService.executeHttpGet(listener, path, params);
		// The task holds its listener weakly: the condition keeps it reachable until the answer.
		waitFor(() -> listener != null && answer.get() != null);
		return answer.get();
	}

	/** Creates, starts and resumes the activity that the intent names. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launch(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			T activity = (T) Robolectric.buildActivity(type, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Launches the activity that the given one started last. */
	protected static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
		return launch(intent);
	}

	/** A finger drawn 400 px down from the top of the view. */
	protected static void pull(View view) {
		long down = SystemClock.uptimeMillis();
		float[] ys = { 10, 60, 200, 410 };
		for (int i = 0; i <= ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(down, down + i * 16, action, 100, ys[Math.min(i, ys.length - 1)], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/** The views of this type in the tree, in layout order. */
	protected static <T extends View> List<T> views(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				found.addAll(views(group.getChildAt(i), type));
			}
		}
		return found;
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Rows of the list that are neither headers nor footers. */
	protected static int products(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Product titles as the list's rows show them. */
	protected static List<String> titles(ListView list) {
		return rowTexts(list, R.id.product_list_item_title);
	}

	/** The texts of the view with this id in each of the list's rows. */
	protected static List<String> rowTexts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** The home tab's category cell showing this name, once the categories have loaded. */
	protected static View homeCell(final Activity home, String name) {
		waitFor(() -> home.findViewById(R.id.home_category_layout) != null
				&& ((ViewGroup) home.findViewById(R.id.home_category_layout)).getChildCount() > 0);
		ViewGroup rows = (ViewGroup) home.findViewById(R.id.home_category_layout);
		for (int r = 0; r < rows.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(r);
			for (int i = 0; i < row.getChildCount(); i++) {
				TextView label = (TextView) row.getChildAt(i).findViewById(R.id.home_category_item_label);
				if (name.equals(label.getText().toString())) {
					return row.getChildAt(i);
				}
			}
		}
		throw new AssertionError("no home cell " + name);
	}

	/** Selects the tab and waits for its first order row whose given button shows. */
	protected static View orderCell(MyOrderActivity orders, int tab, final int button) {
		ActionBar actionBar = orders.getSupportActionBar();
		actionBar.selectTab(actionBar.getTabAt(tab));
		shadowOf(Looper.getMainLooper()).idle();
		View root = orders.getSupportFragmentManager().findFragmentByTag(String.valueOf(tab)).getView();
		final ListView list = (ListView) root.findViewById(R.id.my_order_refresh).findViewById(android.R.id.list);
		final View[] found = new View[1];
		waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				View child = list.getChildAt(i);
				if (child instanceof MyOrderCell && child.findViewById(button).getVisibility() == View.VISIBLE) {
					found[0] = child;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Waits until a product list screen has loaded and gives the titles its rows show. */
	protected static List<String> results(Activity activity) {
		final ListView list = views(activity.getWindow().getDecorView(), ListView.class).get(0);
		final LoadingView loading = views(activity.getWindow().getDecorView(), LoadingView.class).get(0);
		waitFor(() -> loading.getVisibility() == View.GONE && products(list) > 0);
		return titles(list);
	}

	/** The texts of the group's children. */
	protected static List<String> texts(ViewGroup group) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++) {
			texts.add(((TextView) group.getChildAt(i)).getText().toString());
		}
		return texts;
	}

	/** Fails if a request line that the server received (method, path and query) holds any of the texts. */
	protected static void assertInNoUrl(String... texts) {
		for (String line : server().requestLines()) {
			for (String text : texts) {
				assertFalse(line, line.contains(text));
			}
		}
	}

	/** A code other than the one sent to this phone. */
	protected static String wrongCode(String phone) {
		return "000000".equals(server().sentCode(phone)) ? "111111" : "000000";
	}
}
