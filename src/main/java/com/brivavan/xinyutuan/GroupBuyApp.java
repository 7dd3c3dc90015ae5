/*
 * Runs once per process before any activity and fills the shared singletons that later screens
 * use. The cache gets the context and the app's version code, and the HTTP layer gets the domain
 * from resources plus a fixed API path. Then the UI helpers are set up, along with the image
 * loader, which caches in memory and on disk by default, and finally the location service.
 */
package com.brivavan.xinyutuan;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.brivavan.xinyutuan.util.CacheManager;
import com.brivavan.xinyutuan.util.HttpInterface;
import com.brivavan.xinyutuan.util.LocationServer;
import com.brivavan.xinyutuan.util.UIKit;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up the process-wide singletons before any screen runs.
 */
public class GroupBuyApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// The context is handed to CacheManager before any other setup here touches it.
		CacheManager.INSTANCE.setContext(this);
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			CacheManager.INSTANCE.setVersionCode(info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			// On failure the version code is not set and startup carries on.
			e.printStackTrace();
		}
		HttpInterface.INSTANCE.setDomain(getString(R.string.api_domain), "/appapi/api.php?s=");
		UIKit.INSTANCE.init(getResources());
		// Disk caching keeps the splash image that HomeActivity loads for the next launch.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build());
		LocationServer.INSTANCE.initServer(this);
	}
}
