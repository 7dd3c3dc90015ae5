/*
 * Shared base for the app's screens. It reports each resume and pause to the analytics agent, maps
 * the action-bar home button to finish, wraps toasts and owns at most one cancelable progress
 * dialog. Subclasses call onReceiveDataError or onReceiveDataEmpty when an answer cannot be used,
 * and override refreshUIWhenError to react to errors; refreshUIWhenSuccess is an empty hook.
 */
package com.brivavan.xinyutuan.activity;

import android.app.ProgressDialog;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.brivavan.xinyutuan.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of every screen: toasts, one progress dialog, the home-as-up back button and session
 * tracking.
 */
public class BaseActivity extends ActionBarActivity {

	/**
	 * Only the dialog opened by showBaseDialog; it is null whenever none is showing.
	 */
	private ProgressDialog baseDialog;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Shows the home-as-up button; pressing it finishes this screen.
	 */
	protected void enableBackBehavior() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void showToast(String text, int duration) {
		Toast.makeText(this, text, duration).show();
	}

	protected void showToast(int resid, int duration) {
		Toast.makeText(this, resid, duration).show();
	}

	protected void showBaseDialog(String message) {
		// Closing the previous dialog first keeps at most one on screen.
		dismissBaseDialog();
		// The dialog has no title, is indeterminate and can be cancelled with back.
		baseDialog = ProgressDialog.show(this, null, message, true, true);
	}

	protected void dismissBaseDialog() {
		if (baseDialog != null) {
			baseDialog.dismiss();
			baseDialog = null;
		}
	}

	protected void onReceiveDataError() {
		showToast(R.string.receive_data_error, Toast.LENGTH_SHORT);
		refreshUIWhenError();
	}

	protected void onReceiveDataEmpty() {
		showToast(R.string.receive_data_empty, Toast.LENGTH_SHORT);
	}

	protected void refreshUIWhenError() {

	}

	protected void refreshUIWhenSuccess() {

	}
}
