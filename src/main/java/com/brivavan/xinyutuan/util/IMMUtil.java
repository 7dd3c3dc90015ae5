/*
 * Hides, shows or toggles the soft keyboard through the system InputMethodManager. Each call
 * fetches the manager from the given context, so any context that can reach system services will
 * work.
 */
package com.brivavan.xinyutuan.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class IMMUtil {

	public static void hide(Context context, View view) {
		
		InputMethodManager manager = (InputMethodManager) 
				context.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Uses the view's window token, so the view must be attached to a window for hiding to
		// work.
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	public static void show(Context context, View view) {
		
		InputMethodManager manager = (InputMethodManager) 
				context.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// SHOW_FORCED keeps the keyboard open until it is closed explicitly.
		manager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}	
	
	public static void toggle(Context context) {
		
		InputMethodManager manager = (InputMethodManager) 
				context.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Shows the keyboard forced if it is hidden, and hides it if it is shown.
		manager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
	}
}
