/*
 * Tests of the two other ways into LoginActivity: a phone number with a code sent by the server,
 * and QQ login. The phone test first starts HomeActivity so the app holds a server session cookie,
 * since the phone login fills that same session. It then checks that a number with an account goes
 * to FindPwdActivity, that the send button waits out its countdown, that a wrong code fails, and
 * that the right code logs in, keeps a working session and saves credentials that log in again.
 * The QQ test only checks that a failure is reported and nobody is logged in.
 */
package com.brivavan.xinyutuan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.brivavan.xinyutuan.AppTestBase;
import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.util.CacheManager;
import com.brivavan.xinyutuan.util.HttpInterface;
import com.brivavan.xinyutuan.util.UserCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhoneAndQqLoginTest extends AppTestBase {

	/**
	 * A number with no account, so the server sends it a code.
	 */
	private static final String NEW_PHONE = "13900000007";

	@Test
	public void phoneCodeLogsInOnlyWithTheSentCodeIntoTheAppsSession() {
		// The started app's first request gives it the session that the phone login fills.
		Robolectric.buildActivity(HomeActivity.class).setup();
		// Waits until the first request has given the app its cookie.
		waitFor(() -> CacheManager.INSTANCE.getCookieValue() != null);
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The title tab switches the screen to the phone-code view.
		activity.findViewById(R.id.login_title_phoneVer_txt).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.login_PhoneVerView).getVisibility());

		// A phone with an account is sent to find its password instead.
		sendPhone(activity, "13800000001");
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		Intent findPwd = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(FindPwdActivity.class.getName(), findPwd.getComponent().getClassName());
		// The number is handed to FindPwdActivity under "PhoneNumberStr".
		assertEquals("13800000001", findPwd.getStringExtra("PhoneNumberStr"));
		// The send button counts down a minute before it takes another number.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(activity.findViewById(R.id.phonever_sendPhone_btn).isEnabled());

		sendPhone(activity, NEW_PHONE);
		waitFor(() -> "发送手机号成功，请输入验证码...".equals(ShadowToast.getTextOfLatestToast()));
		// The code the server sent to this number, read from the test server.
		String code = server().sentCode(NEW_PHONE);
		final String failure = activity.getString(R.string.login_failure);
		submitCode(activity, wrongCode(NEW_PHONE));
		waitFor(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code leaves nobody logged in and keeps the screen open.
		assertFalse(UserCenter.INSTANCE.isUserLogin());
		assertFalse(activity.isFinishing());

		// Clearing the number after the code came leaves the saved account the sent number.
		((EditText) activity.findViewById(R.id.phonever_phone_edit)).setText("");
		submitCode(activity, code);
		waitFor(activity::isFinishing);
		// The login screen reports success to the activity that started it.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(NEW_PHONE, UserCenter.INSTANCE.getUserInfo().getUsername());
		assertInNoUrl("vercode");
		String orders = request(HttpInterface.INSTANCE.myOrders(), "type", "0", "page", "1");
		// A request for the user's orders answers with status 1, so the session the phone login
		// filled works.
		assertTrue(orders, orders.startsWith("{\"status\":1,"));
		// The saved credentials are the password the server offered: they log in again.
		String[] saved = UserCenter.readUserConfig(activity);
		assertEquals(NEW_PHONE, saved[0]);
		login(saved[0], saved[1]);
	}

	@Test
	public void qqLoginReportsFailureAndSignsNobodyIn() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		activity.findViewById(R.id.qqloginBtn).performClick();
		// The failure is reported at once, with no wait for a request.
		assertEquals(activity.getString(R.string.tencent_login_failure), ShadowToast.getTextOfLatestToast());
		assertFalse(UserCenter.INSTANCE.isUserLogin());
		assertFalse(activity.isFinishing());
	}

	private static void sendPhone(LoginActivity activity, String phone) {
		((EditText) activity.findViewById(R.id.phonever_phone_edit)).setText(phone);
		activity.findViewById(R.id.phonever_sendPhone_btn).performClick();
	}

	private static void submitCode(LoginActivity activity, String code) {
		((EditText) activity.findViewById(R.id.phonever_inputVercode_edit)).setText(code);
		activity.findViewById(R.id.phonever_login_btn).performClick();
	}
}
