/*
 * Checks Html5Activity's web view through Robolectric's ShadowWebView. Opened from a home page
 * cell, it loads the server's /wap/ site and its progress dialog closes; a later start loads that
 * site at once with no dialog. The menu test builds the options into a PopupMenu's Menu, then
 * checks refresh, in-view link following, sharing the current page with its title, and the order
 * and coupon entries. Those two entries lead to LoginActivity before login and to their own
 * screens after it.
 */
package com.brivavan.xinyutuan.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.brivavan.xinyutuan.AppTestBase;
import com.brivavan.xinyutuan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class Html5ActivityTest extends AppTestBase {

	@Test
	public void siteCategoryLoadsTheServersSiteAndLaterTheCachedOne() {
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// homeCell finds the home page's category cell by its label.
		homeCell(home, "手机网页版").performClick();

		final Activity html5 = next(home);
		assertTrue(html5 instanceof Html5Activity);
		final String site = server().url() + "/wap/";
		waitFor(() -> site.equals(web(html5).getLastLoadedUrl()));
		// The dialog shown during the first visit must be gone once the page has loaded.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The next visit asks nothing and loads the stored site at once.
		ShadowDialog.reset();
		Activity again = Robolectric.buildActivity(Html5Activity.class).setup().get();
		assertEquals(site, web(again).getLastLoadedUrl());
		// The record was cleared above, so null here means the second start showed no dialog at
		// all.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void menuRefreshesSharesTheShownPageAndOpensOrdersAndCouponsAfterLogin() {
		final Html5Activity html5 = Robolectric.buildActivity(Html5Activity.class).setup().get();
		final String site = server().url() + "/wap/";
		waitFor(() -> site.equals(web(html5).getLastLoadedUrl()));
		WebView webView = (WebView) html5.findViewById(R.id.html5_webview);
		// The PopupMenu only supplies an empty Menu for the activity to fill; it is never shown.
		Menu menu = new PopupMenu(html5, webView).getMenu();
		assertTrue(html5.onCreateOptionsMenu(menu));

		html5.onOptionsItemSelected(menu.findItem(R.id.action_refresh));
		// Refresh must call the web view's reload exactly once.
		assertEquals(1, web(html5).getReloadInvocations());

		// A followed link stays in the view and is what gets shared, with the page's title.
		assertTrue(web(html5).getWebViewClient().shouldOverrideUrlLoading(webView, site + "?page=2"));
		assertEquals(site + "?page=2", web(html5).getLastLoadedUrl());
		web(html5).getWebChromeClient().onReceivedTitle(webView, "鑫誉团手机版");
		// Once a title has arrived, the share entry must be visible.
		assertTrue(menu.findItem(R.id.action_share).isVisible());
		html5.onOptionsItemSelected(menu.findItem(R.id.action_share));
		Intent chooser = shadowOf(html5).getNextStartedActivity();
		// Sharing wraps an ACTION_SEND intent in a chooser. Its text joins a fixed lead line, the
		// page title and the current URL, with newlines between them.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("【鑫誉团】新余电影在线选座\n鑫誉团手机版\n" + site + "?page=2", send.getStringExtra(Intent.EXTRA_TEXT));

		html5.onOptionsItemSelected(menu.findItem(R.id.action_myorder));
		// Before login, both entries send the user to LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(html5).getNextStartedActivity().getComponent().getClassName());
		html5.onOptionsItemSelected(menu.findItem(R.id.action_mycoupon));
		assertEquals(LoginActivity.class.getName(), shadowOf(html5).getNextStartedActivity().getComponent().getClassName());
		// After the seed user logs in, the same two entries open the order and coupon screens.
		login("demo", "123456");
		html5.onOptionsItemSelected(menu.findItem(R.id.action_myorder));
		assertEquals(MyOrderActivity.class.getName(), shadowOf(html5).getNextStartedActivity().getComponent().getClassName());
		html5.onOptionsItemSelected(menu.findItem(R.id.action_mycoupon));
		assertEquals(MyCouponActivity.class.getName(), shadowOf(html5).getNextStartedActivity().getComponent().getClassName());
	}

	private static ShadowWebView web(Activity html5) {
		// Returns the shadow of the activity's web view, which records loaded URLs, reload calls
		// and the clients set on it.
		return shadowOf((WebView) html5.findViewById(R.id.html5_webview));
	}
}
