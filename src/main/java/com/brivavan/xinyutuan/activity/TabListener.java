package com.brivavan.xinyutuan.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

/**
 * Shows one fragment per action-bar tab: created with its arguments and added under the tag on
 * first select, then attached on select and detached on unselect.
 */
public class TabListener<T extends Fragment> implements ActionBar.TabListener {

	private final Context context;
	private final String tag;
	private final Class<T> clazz;
	private Bundle arguments;
	private Fragment fragment;

	public TabListener(Context context, String tag, Class<T> clazz) {
		this.context = context;
		this.tag = tag;
		this.clazz = clazz;
	}

	public void setArguments(Bundle arguments) {
		this.arguments = arguments;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (fragment == null) {
			fragment = Fragment.instantiate(context, clazz.getName(), arguments);
			ft.add(android.R.id.content, fragment, tag);
		} else {
			ft.attach(fragment);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (fragment != null) {
			ft.detach(fragment);
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}
}
