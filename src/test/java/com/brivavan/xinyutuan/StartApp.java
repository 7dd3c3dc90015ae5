package com.brivavan.xinyutuan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start runner, not a test (surefire's default includes skip this name): launches the app from
 * its launcher intent, with the stub server started and the app pointed at it, and prints what
 * each screen shows on a first launch, from the splash through the guide and the city choice to
 * the home tab. Run it with: mvn -B test -Dtest=StartApp
 * Its steps are also used by StartTest.
 */
@Config(qualifiers = "w360dp-h1280dp")
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		grantManifestPermissions();
		Activity splash = launch(launcherIntent());
		print(splash);
		Activity guide = afterSplash(splash);
		print(guide);
		System.out.println("  [" + views(guide.getWindow().getDecorView(), ViewPager.class).get(0).getAdapter().getCount()
				+ " guide pages; tapping the last]");
		Activity city = finishGuide(guide);
		waitForCities(city);
		print(city);
		Activity home = chooseCity(city, 0);
		waitForProducts(home);
		shadowOf(Looper.getMainLooper()).idle();
		print(home);
	}

	/** Grants every permission the manifest asks for, as an installer does. */
	static void grantManifestPermissions() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String[] permissions = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		if (permissions != null) {
			shadowOf(app).grantPermissions(permissions);
		}
	}

	static Intent launcherIntent() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull("no launcher activity", intent);
		return intent;
	}

	static Activity afterSplash(Activity splash) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return next(splash);
	}

	/** Pages through the guide and taps its last page. */
	static Activity finishGuide(Activity guide) {
		ViewPager pager = views(guide.getWindow().getDecorView(), ViewPager.class).get(0);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i, false);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.hasOnClickListeners()) {
				page.performClick();
			}
		}
		return next(guide);
	}

	static void waitForCities(Activity city) {
		final GridView grid = views(city.getWindow().getDecorView(), GridView.class).get(0);
		waitFor(() -> grid.getChildCount() > 0);
	}

	static Activity chooseCity(Activity city, int index) {
		GridView grid = views(city.getWindow().getDecorView(), GridView.class).get(0);
		grid.getChildAt(index).performClick();
		return next(city);
	}

	/** Lets the home tab give up waiting for a location fix and waits for its product list. */
	static void waitForProducts(Activity home) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		final View root = home.getWindow().getDecorView();
		waitFor(() -> {
			for (ListView list : views(root, ListView.class)) {
				if (products(list) > 0) {
					return true;
				}
			}
			return false;
		});
	}

	/** The texts of the visible views, in layout order. */
	static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		for (TextView view : views(activity.getWindow().getDecorView(), TextView.class)) {
			if (view.isShown() && view.getText().length() > 0) {
				texts.add(view.getText().toString());
			}
		}
		return texts;
	}

	static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		Map<String, Integer> images = new LinkedHashMap<String, Integer>();
		for (ImageView image : views(activity.getWindow().getDecorView(), ImageView.class)) {
			if (image.isShown() && image.getDrawable() != null && image.getId() != View.NO_ID) {
				String name = activity.getResources().getResourceEntryName(image.getId());
				images.put(name, images.containsKey(name) ? images.get(name) + 1 : 1);
			}
		}
		if (!images.isEmpty()) {
			System.out.println("  [images " + images + "]");
		}
		for (String text : texts(activity)) {
			System.out.println("  " + text.replace('\n', ' '));
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  [dialog] " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
		}
	}
}
