/*
 * Walks the user tab through one session. Logged out, it shows the not-logged-in layout, and a
 * gated entry, my coupons, starts LoginActivity for a result. Once login succeeds and RESULT_OK is
 * delivered, the user layout shows name and balance and the coupons activity opens. Logout then
 * restores the logged-out layout, clears UserCenter and the saved credentials, and leaves the
 * server with no session.
 */
package com.brivavan.xinyutuan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import com.brivavan.xinyutuan.AppTestBase;
import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.activity.HomeActivity;
import com.brivavan.xinyutuan.activity.LoginActivity;
import com.brivavan.xinyutuan.activity.MyCouponActivity;
import com.brivavan.xinyutuan.bean.LoginResult;
import com.brivavan.xinyutuan.util.HttpInterface;
import com.brivavan.xinyutuan.util.HttpUtil;
import com.brivavan.xinyutuan.util.UserCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class UserHomeFragmentTest extends AppTestBase {

	@Test
	public void gatedEntryAsksForLoginThenShowsTheUserAndLogoutEndsTheSession() {
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
		// Tab 2 is the user tab; its views are looked up only once they exist.
		waitFor(() -> home.findViewById(R.id.has_not_login_layout) != null);
		assertEquals(View.VISIBLE, home.findViewById(R.id.has_not_login_layout).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.has_login_layout).getVisibility());

		// My coupons needs a login first: LoginActivity comes up, and on its OK the coupons open.
		home.findViewById(R.id.my_coupon).performClick();
		ShadowActivity shadow = shadowOf(home);
		Intent login = shadow.getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// login runs before the result is delivered, so when RESULT_OK arrives the session already
		// exists and the tab shows the user.
		login("demo", "123456");
		shadow.receiveResult(login, Activity.RESULT_OK, null);
		assertEquals(View.GONE, home.findViewById(R.id.has_not_login_layout).getVisibility());
		assertEquals("用户名：demo", text(home, R.id.username));
		assertEquals("账户余额：88.50", text(home, R.id.balance));
		// The coupons activity starts only after the OK result, since a logged-out click started
		// LoginActivity instead.
		assertEquals(MyCouponActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		home.findViewById(R.id.logout_btn).performClick();
		waitFor(() -> home.findViewById(R.id.has_not_login_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, home.findViewById(R.id.has_login_layout).getVisibility());
		assertFalse(UserCenter.INSTANCE.isUserLogin());
		// readUserConfig gives the saved username and password; after logout both are empty
		// strings.
		assertArrayEquals(new String[] {"", ""}, UserCenter.readUserConfig(home));

		// The server forgot the session: the cookie's auto-login no longer names a user.
		LoginResult result = HttpUtil.fromJson(request(HttpInterface.INSTANCE.login()), LoginResult.class);
		// A null userInfo with an errorInfo means the login request found no session to log in
		// from.
		assertNull(result.userInfo);
		assertNotNull(result.errorInfo);
	}
}
