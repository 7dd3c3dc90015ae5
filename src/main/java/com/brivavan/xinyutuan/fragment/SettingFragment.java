/*
 * Builds the settings screen and keeps the automatic update check switch in the app's shared
 * preferences, where it is on when nothing is stored. Taps on the other rows start a visible
 * update check, open the feedback screen, or hand the help address to whatever app views it
 * through an ACTION_VIEW intent.
 */
package com.brivavan.xinyutuan.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.activity.UserSuggest;
import com.brivavan.xinyutuan.util.CacheManager;
import com.brivavan.xinyutuan.util.CheckUpdateUtil;
import com.brivavan.xinyutuan.util.HttpInterface;

/**
 * Settings tab: the automatic update check switch (read by HomeActivity), check now, feedback and
 * help.
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Stored values are looked up by this exact string, so changing it loses every saved choice
	 * and the switch falls back to on.
	 */
	public static final String KEY_CHECK_UPDATE = "com.john.groupbuy.check_update_key";

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this the options menu callbacks never run, so the action bar title below would
		// not be set.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		ActionBar actionBar = supportActionBar();
		// Hides any custom action bar view so that the plain title shows instead.
		actionBar.setDisplayShowCustomEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		getActivity().setTitle(R.string.setting_title);
	}

	@Override
	protected View onCreateRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
		CompoundButton checkUpdate = (CompoundButton) rootView.findViewById(R.id.setting_check_update);
		checkUpdate.setChecked(preferences().getBoolean(KEY_CHECK_UPDATE, true));
		checkUpdate.setOnCheckedChangeListener(this);
		rootView.findViewById(R.id.setting_check_now).setOnClickListener(this);
		rootView.findViewById(R.id.setting_feedback).setOnClickListener(this);
		rootView.findViewById(R.id.setting_help).setOnClickListener(this);
		return rootView;
	}

	private SharedPreferences preferences() {
		return getActivity().getSharedPreferences(CacheManager.INSTANCE.getSharedPreferencesName(), Context.MODE_PRIVATE);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// apply writes in the background, so the new value can be read at once from the
		// preferences but reaches disk later.
		preferences().edit().putBoolean(KEY_CHECK_UPDATE, isChecked).apply();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.setting_check_now:
				// Not silent, so the user gets a toast even when no update is found or the check
				// fails.
				CheckUpdateUtil.getInstance().CheckUpdate(getActivity(), false);
				break;
			case R.id.setting_feedback:
				startActivity(new Intent(getActivity(), UserSuggest.class));
				break;
			case R.id.setting_help:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(HttpInterface.INSTANCE.help())));
				break;
		}
	}
}
