/*
 * Submits LoginActivity's form against the test server. A wrong password brings the failure toast,
 * leaves UserCenter logged out and keeps the screen open. A refused QQ verification result brings
 * its own toast, and the right password then finishes the activity with RESULT_OK, logs the user
 * in and stores name and password. A session cookie exists after both attempts, and no request URL
 * carries the passwords or the device id.
 */
package com.brivavan.xinyutuan.activity;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;

import com.brivavan.xinyutuan.AppTestBase;
import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.util.CacheManager;
import com.brivavan.xinyutuan.util.UserCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

	@Test
	public void wrongPasswordIsRefusedAndRightOneLogsIn() {
		// LoginView sends the device id along.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The toast texts are read from resources so the checks follow the app's own strings.
		final String failure = activity.getString(R.string.login_failure);

		submit(activity, "demo", "wrong");
		waitFor(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(UserCenter.INSTANCE.isUserLogin());
		assertFalse(activity.isFinishing());
		// Even a failed login leaves a session cookie.
		assertNotNull(CacheManager.INSTANCE.getCookieValue());

		// A QQ verification that the server refuses does not turn the next login into one.
		final String qqFailure = activity.getString(R.string.tencent_login_failure);
		activity.onActivityResult(4, Activity.RESULT_OK, null);
		waitFor(() -> qqFailure.equals(ShadowToast.getTextOfLatestToast()));

		// Logging in after the refused QQ attempt shows that the password path still works.
		submit(activity, "demo", "123456");
		waitFor(activity::isFinishing);
		assertEquals(activity.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(UserCenter.INSTANCE.isUserLogin());
		assertEquals("demo", UserCenter.INSTANCE.getUserInfo().getUsername());
		// readUserConfig returns the stored name and password, in that order.
		assertArrayEquals(new String[] {"demo", "123456"}, UserCenter.readUserConfig(activity));
		assertNotNull(CacheManager.INSTANCE.getCookieValue());
		// Password and device id go in the body.
		assertInNoUrl("wrong", "123456", "imei_code");
	}

	private static void submit(LoginActivity activity, String name, String pwd) {
		((EditText) activity.findViewById(R.id.account_pe)).setText(name);
		((EditText) activity.findViewById(R.id.password)).setText(pwd);
		// The click sends the form; the callers wait for the toast or for the finish.
		activity.findViewById(R.id.loginbtn).performClick();
	}
}
