/*
 * CheckUpdate first passes any earlier task to safeCancelTask, then sends the app's version code
 * to the checkUpdate address. onExecuteResult compares the server's version code with the app's
 * and offers a dialog for a higher one. Accepting enqueues the file with DownloadManager and
 * remembers its id, which onReceive must match before it starts the installer. The context and
 * silent flag from the last CheckUpdate call are used by every later step.
 */
package com.brivavan.xinyutuan.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.bean.UpdateInfo;

/**
 * Asks the server for a newer version, offers it, downloads it with DownloadManager and, as the
 * receiver of ACTION_DOWNLOAD_COMPLETE, hands the finished file to the installer.
 */
public class CheckUpdateUtil extends BroadcastReceiver implements HttpAsyncTask.OnExecuteListener {
	private static final String APK_TYPE = "application/vnd.android.package-archive";
	private static CheckUpdateUtil instance;
	private Context context;
	private boolean silent;
	private HttpAsyncTask task;
	/**
	 * Stays -1 until a download is enqueued; onReceive rejects -1, so no broadcast matches before
	 * then.
	 */
	private long downloadId = -1;

	/**
	 * Created on first use and then shared by all callers, so the id of an enqueued download stays
	 * on this one instance.
	 */
	public static CheckUpdateUtil getInstance() {
		if (instance == null) {
			instance = new CheckUpdateUtil();
		}
		return instance;
	}

	/**
	 * A silent check says nothing unless a newer version is found.
	 */
	public void CheckUpdate(Context context, boolean silent) {
		this.context = context;
		this.silent = silent;
		HttpUtil.safeCancelTask(task);
		task = HttpService.executeHttpGet(this, HttpInterface.INSTANCE.checkUpdate(),
				"version_code", String.valueOf(CacheManager.INSTANCE.getVersionCode()));
	}

	@Override
	public void onExecuteResult(String result, HttpAsyncTask task) {
		// A screen that is closing gets no toast or dialog.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		UpdateInfo info = HttpUtil.fromJson(result, UpdateInfo.class);
		if (info == null || info.version == null) {
			if (!silent) {
				Toast.makeText(context, R.string.update_check_error, Toast.LENGTH_SHORT).show();
			}
			return;
		}
		final UpdateInfo.Version version = info.version;
		// Example: app version 12 and server version 12 give the latest-version toast, while
		// server version 13 gives the dialog.
		if (version.versionCode <= CacheManager.INSTANCE.getVersionCode()) {
			if (!silent) {
				Toast.makeText(context, R.string.update_latest, Toast.LENGTH_SHORT).show();
			}
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.update_found_format, version.versionName))
				.setMessage(version.description)
				.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(version.url);
					}
				})
				.setNegativeButton(R.string.update_later, null)
				.show();
	}

	private void download(String url) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(context.getString(R.string.app_name));
		request.setMimeType(APK_TYPE);
		// The file lands in the app's own external Downloads folder under a fixed name.
		request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "xinyutuan.apk");
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		downloadId = manager.enqueue(request);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		// Downloads by other apps, and earlier downloads, carry other ids and are skipped.
		if (id == -1 || id != downloadId) {
			return;
		}
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		// Null unless the download succeeded.
		Uri uri = manager.getUriForDownloadedFile(id);
		if (uri != null) {
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(uri, APK_TYPE);
			// NEW_TASK is needed to start an activity from a context that is not an activity, and
			// the read grant lets the installer open the content URI.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(install);
		}
	}
}
