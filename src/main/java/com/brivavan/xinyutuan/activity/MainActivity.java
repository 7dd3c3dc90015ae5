/*
 * Shows the splash layout with the action bar hidden. It reads splash.json from app-private
 * storage and, when the file parses and its data allows it, loads that image into the splash view.
 * After SPLASH_TIME the run method picks the next screen from the first-launch flag in shared
 * preferences, then finishes the splash.
 */
package com.brivavan.xinyutuan.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.bean.SplashData;
import com.brivavan.xinyutuan.bean.SplashResponse;
import com.brivavan.xinyutuan.util.CacheManager;
import com.brivavan.xinyutuan.util.HttpUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Launcher splash. It shows the splash image saved by HomeActivity while it is in date, then
 * opens the guide on the first launch and the home page after that.
 */
public class MainActivity extends BaseActivity implements Runnable {
	public static final String SPK_FIRST_LAUNCH = "com.john.groupbuy.first_launch";
	/**
	 * Delay in milliseconds before run fires: 2000, which is two seconds.
	 */
	private static final long SPLASH_TIME = 2000;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_splash);
		getSupportActionBar().hide();
		// A missing file gives an empty string. When parsing yields null, no image is loaded.
		SplashResponse response = HttpUtil.fromJson(readSplashFile(), SplashResponse.class);
		if (response != null && response.getSplashData() != null) {
			SplashData data = response.getSplashData();
			if (data.willDisplay()) {
				ImageLoader.getInstance().displayImage(data.getImage(), (ImageView) findViewById(R.id.splash_image));
			}
		}
		// The handler was created on the main thread with this activity, so run executes on the UI
		// thread.
		handler.postDelayed(this, SPLASH_TIME);
	}

	private String readSplashFile() {
		StringBuilder builder = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(openFileInput("splash.json")));
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops the line breaks, so the lines are joined directly.
				builder.append(line);
			}
			reader.close();
		} catch (IOException e) {
			// no splash saved yet
		}
		return builder.toString();
	}

	@Override
	public void run() {
		SharedPreferences preferences = getSharedPreferences(CacheManager.INSTANCE.getSharedPreferencesName(), MODE_PRIVATE);
		// Defaults to true when the key has never been stored, which sends the user to
		// GuideActivity.
		boolean firstLaunch = preferences.getBoolean(SPK_FIRST_LAUNCH, true);
		startActivity(new Intent(this, firstLaunch ? GuideActivity.class : HomeActivity.class));
		finish();
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash early starts nothing.
		handler.removeCallbacks(this);
		super.onDestroy();
	}
}
