/*
 * Runs the app's start and home screens under Robolectric against the test server. Each test
 * either launches or builds an activity, drives it with clicks and main-looper idling, then checks
 * the screens, toasts, dialogs, started intents and CacheManager values. The first test chains
 * StartApp's steps in order (splash, guide, city grid, home), and each step returns the activity
 * the previous one started. The update-check tests read ShadowAlertDialog's latest dialog and
 * ShadowToast's latest toast, so a test that builds a second home page clears the dialog record
 * first. openSettings reaches the settings tab through its TabWidget indicator.
 */
package com.brivavan.xinyutuan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.brivavan.xinyutuan.activity.CitySelectActivity;
import com.brivavan.xinyutuan.activity.GuideActivity;
import com.brivavan.xinyutuan.activity.HomeActivity;
import com.brivavan.xinyutuan.activity.MainActivity;
import com.brivavan.xinyutuan.activity.UserSuggest;
import com.brivavan.xinyutuan.fragment.SettingFragment;
import com.brivavan.xinyutuan.util.CacheManager;
import com.brivavan.xinyutuan.util.HttpInterface;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static com.brivavan.xinyutuan.StartApp.afterSplash;
import static com.brivavan.xinyutuan.StartApp.chooseCity;
import static com.brivavan.xinyutuan.StartApp.finishGuide;
import static com.brivavan.xinyutuan.StartApp.launcherIntent;
import static com.brivavan.xinyutuan.StartApp.waitForCities;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (launcher, guide, city choice, home), the settings tab and the update check.
 */
public class StartTest extends AppTestBase {

	@Test
	public void firstLaunchGoesThroughGuideAndCityToHomeAndNextLaunchStraightHome() throws Exception {
		Activity splash = launch(launcherIntent());
		assertTrue(splash instanceof MainActivity);
		Activity guide = afterSplash(splash);
		assertTrue(guide instanceof GuideActivity);
		Activity city = finishGuide(guide);
		assertTrue(city instanceof CitySelectActivity);
		waitForCities(city);
		// Index 2 in the city grid is the cell whose name the next assertion expects on the home
		// tab.
		Activity home = chooseCity(city, 2);
		assertTrue(home instanceof HomeActivity);
		// the home tab reads the city chosen
		assertEquals("上海", ((TextView) home.findViewById(R.id.select_city)).getText().toString());
		// Every earlier screen must finish itself when it hands over to the next one.
		assertTrue(splash.isFinishing() && guide.isFinishing() && city.isFinishing());

		// the home page saved the server's splash; the next launch shows it and goes home
		final File saved = new File(home.getFilesDir(), "splash.json");
		// The file appears only after the home page has fetched the splash, so the second launch
		// waits for it; launched sooner, it would find nothing stored to show.
		waitFor(saved::exists);
		Activity again = launch(launcherIntent());
		final ImageView image = (ImageView) again.findViewById(R.id.splash_image);
		waitFor(() -> image.getDrawable() != null);
		// After the splash delay the second launch goes straight to HomeActivity, with no guide
		// and no city choice.
		assertTrue(afterSplash(again) instanceof HomeActivity);
	}

	@Test
	public void splashOutOfDateIsNotShown() throws Exception {
		// The stored splash has an end_time of 1000, long before the test's clock, so the splash
		// screen must treat it as expired.
		FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("splash.json", Context.MODE_PRIVATE);
		out.write("{\"status\":1,\"data\":{\"end_time\":1000,\"image\":\"/static/splash.png\",\"state\":1}}".getBytes("UTF-8"));
		out.close();
		Activity splash = launch(launcherIntent());
		ImageView image = (ImageView) splash.findViewById(R.id.splash_image);
		// neither loading nor shown
		assertNull(ImageLoader.getInstance().getLoadingUriForView(image));
		// Checking both the loader and the drawable rules out a load still in progress as well as
		// one already finished.
		assertNull(image.getDrawable());
	}

	@Test
	public void settingsSwitchTurnsOffTheCheckHomeRuns() {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		// switched on by default: the home page's silent check offers the server's newer version
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		openSettings(home);
		CompoundButton checkUpdate = (CompoundButton) home.findViewById(R.id.setting_check_update);
		// The switch must show the default-on state before the click turns it off.
		assertTrue(checkUpdate.isChecked());
		checkUpdate.performClick();
		// The getBoolean default of true means a missing key would also fail here, so the click
		// must actually write false.
		assertFalse(home.getSharedPreferences(CacheManager.INSTANCE.getSharedPreferencesName(), Context.MODE_PRIVATE)
				.getBoolean(SettingFragment.KEY_CHECK_UPDATE, true));
		home.findViewById(R.id.setting_feedback).performClick();
		// getNextStartedActivity removes the intent it returns, so each click is checked right
		// after it is made.
		assertEquals(UserSuggest.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.setting_help).performClick();
		Intent help = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		// Help opens as a VIEW intent on the address HttpInterface builds.
		assertEquals(HttpInterface.INSTANCE.help(), help.getDataString());
		// The first home page is torn down and the dialog record cleared, so the check on the
		// second home page only sees dialogs that page shows.
		controller.pause().stop().destroy();
		ShadowAlertDialog.reset();

		// switched off: the next home page offers nothing (its check would answer before the categories)
		HomeActivity next = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final ViewGroup categories = (ViewGroup) next.findViewById(R.id.home_category_layout);
		waitFor(() -> categories.getChildCount() > 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The offered version number comes from the test server's answer.
		assertEquals("发现新版本 2.0.0", shadowOf(offer).getTitle().toString());
		// Accepting the offer enqueues a download with the system DownloadManager, and
		// Robolectric's shadow records the request.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		DownloadManager manager = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
		// An empty query lists every enqueued request, and the app's APK download is expected to
		// be the first row.
		Cursor cursor = manager.query(new DownloadManager.Query());
		assertTrue(cursor.moveToFirst());
		long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
		assertEquals(server().url() + "/static/xinyutuan-2.0.0.apk", cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)));
		cursor.close();
		// The request is marked successful before any broadcast, so the completion handler finds
		// it finished.
		shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);

		// another app's download is not ours to install
		home.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(home).getNextStartedActivity());
		home.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent must carry the downloaded file's URI together with the
		// package-archive MIME type.
		assertEquals(manager.getUriForDownloadedFile(id), install.getData());
	}

	@Test
	public void currentVersionSilentCheckSaysNothingCheckNowSaysCurrent() {
		// The stored version code is set to 100 before the home page starts, so neither the silent
		// check nor the manual one finds a newer version.
		CacheManager.INSTANCE.setVersionCode(100);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final ViewGroup categories = (ViewGroup) home.findViewById(R.id.home_category_layout);
		// Waiting for the categories gives the silent check time to answer, because its answer
		// arrives before them.
		waitFor(() -> categories.getChildCount() > 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(ShadowToast.getTextOfLatestToast());

		openSettings(home);
		home.findViewById(R.id.setting_check_now).performClick();
		// The manual check reports its result as a toast, not as a dialog.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backTwiceWithinThreeSecondsExits() {
		// A cookie is stored first so the end of the test can see that exiting clears it.
		CacheManager.INSTANCE.setCookieValue("session");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The first press only arms the exit and shows the toast.
		home.onBackPressed();
		assertFalse(home.isFinishing());
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// after three seconds a press counts as the first again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// A request still running when the cookie is cleared would be given a new session.
		waitForRequests();
		// Two presses inside the window: the first arms the exit and the second finishes the
		// activity.
		home.onBackPressed();
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
		// Exiting also clears the session cookie.
		assertNull(CacheManager.INSTANCE.getCookieValue());
	}

	/**
	 * Tab index 3 is settings. The click goes through the framework's own TabHost (RealTabHost),
	 * and idling lets the settings views lay out before findViewById looks for them.
	 */
	private static void openSettings(HomeActivity home) {
		TabHost tabHost = (TabHost) home.findViewById(android.R.id.tabhost);
		tabHost.getTabWidget().getChildTabViewAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
