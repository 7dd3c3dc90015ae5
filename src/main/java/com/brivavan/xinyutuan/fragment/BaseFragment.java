/*
 * Base for the app's fragments. It builds the root view once and reuses it whenever the view is
 * recreated, and it reports page start and end to Umeng analytics on resume and pause. It also
 * offers toast, action-bar and back-press helpers. Subclasses supply the view through
 * onCreateRootView and receive HTTP results through onExecuteResult.
 */
package com.brivavan.xinyutuan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.util.HttpAsyncTask;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment implements
		HttpAsyncTask.OnExecuteListener {
	/**
	 * Outlives onDestroyView, so a returning fragment keeps its widgets and data instead of
	 * inflating them again.
	 */
	private View _rootView;

	protected abstract View onCreateRootView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = _rootView;
		if (rootView == null) {
			rootView = _rootView = onCreateRootView(inflater, container,
					savedInstanceState);
		}

		// the cached root view may still be attached to a previous parent
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// A cached view still inside an old container must be detached before it is returned, or
		// adding it to the new container throws IllegalStateException; onRemoveRootView runs first
		// so subclasses can react.
		if (parent != null) {
			onRemoveRootView();
			parent.removeView(rootView);
		}

		// Runs on every view creation, whether the view is new or reused.
		onResetRootView();
		return rootView;
	}
	
	protected void onRemoveRootView() {
		
	}
	
	protected void onResetRootView() {
		
	}
	
	@Override
	public void onExecuteResult(String result, HttpAsyncTask task) {

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	/**
	 * Assumes the host is an ActionBarActivity; any other host makes the cast fail.
	 */
	protected ActionBar supportActionBar() {
		ActionBarActivity activity = (ActionBarActivity) getActivity();
		return activity.getSupportActionBar();
	}

	protected void showToast(String text, int duration) {
		Toast.makeText(getActivity(), text, duration).show();
	}

	protected void showToast(int resid, int duration) {
		Toast.makeText(getActivity(), resid, duration).show();
	}

	protected void onReceiveDataError() {
		showToast(R.string.receive_data_error, Toast.LENGTH_SHORT);
	}

	protected void onReceiveDataEmpty() {
		showToast(R.string.receive_data_empty, Toast.LENGTH_SHORT);
	}

	public boolean onBackPressed() {
		return false;
	}

}
