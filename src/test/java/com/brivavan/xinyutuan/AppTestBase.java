package com.brivavan.xinyutuan;

import android.os.AsyncTask;
import android.os.Looper;

import com.brivavan.xinyutuan.bean.LoginResult;
import com.brivavan.xinyutuan.util.CacheManager;
import com.brivavan.xinyutuan.util.HttpAsyncTask;
import com.brivavan.xinyutuan.util.HttpInterface;
import com.brivavan.xinyutuan.util.HttpService;
import com.brivavan.xinyutuan.util.HttpUtil;
import com.brivavan.xinyutuan.util.UserCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against a stub server (stubs/server) started afresh from its seed
 * for each test, logged out: HttpInterface points at it, and the fixed groupbuy.example URLs reach
 * it through the proxy properties. Seed users and data: stubs/server/seed.json.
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
		CacheManager.INSTANCE.logout();
		CacheManager.INSTANCE.onExitApp();
		HttpInterface.INSTANCE.setDomain(server().url(), "/appapi/api.php?s=");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server().port()));
	}

	@After
	public void stopServer() {
		// Requests still running would answer into the next test: they finish in this one.
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		server.stop();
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
	 * Logs in with the app's own login request, so the PHPSESSID cookie is stored, and marks the
	 * user logged in as LoginView does.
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
}
