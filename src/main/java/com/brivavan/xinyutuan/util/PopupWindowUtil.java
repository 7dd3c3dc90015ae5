/*
 * Shows one popup below an anchor view, with a full-screen translucent layer behind it, and keeps
 * both in static fields shared by every caller. The layer is shown first at the top-left corner of
 * the screen, then the popup drops down beneath the anchor. Dismissing the layer, by a tap or by
 * hidePopupWindow, also dismisses the popup. The popup's own dismissal clears popupWindow and
 * fires the optional dismiss listener once. isPopupWindow reports whether the popup is still up.
 */
package com.brivavan.xinyutuan.util;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.brivavan.xinyutuan.R;

public class PopupWindowUtil {

	private static PopupWindow popupWindow;
	private static PopupWindow translucentLayer;
	/**
	 * A one-shot callback: it is cleared right after it runs on dismissal, so it must be set again
	 * for every popup.
	 */
	private static OnDismissListener dismissListener;

	/**
	 * 显示PopupWindow.
	 * 
	 * @param anchor
	 *            弹出后right-align的锚。
	 * @param contentView
	 *            弹出窗口显示的内容View
	 * @param popupHeightPix
	 *            弹出窗口的高度
	 * @return 弹出的PopupWindow对象
	 */
	public static PopupWindow showPopupWindow(View anchor, View contentView,
			int popupHeightPix) {

		Context context = contentView.getContext();

		// The width fills the parent and the height comes from the caller in pixels.
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				popupHeightPix);// 初始化pp

		// 设置contentView的LayoutParams，主要是设置宽度的大小
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		contentView.setLayoutParams(params);

		// 必须设置BackgroundDrawable后setOutsideTouchable(true)才会有效
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.drawable_popup_bg));
		// 当窗口可触摸但却不能占用焦点的时候,设置下面两个属性为true
		popupWindow.setTouchable(true); // 设置后才会接收触摸事件
		popupWindow.setOutsideTouchable(true);

		// 点击PopupWindow外部时关闭
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				boolean handled = false;
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					// A touch outside the popup dismisses only the popup; the layer's dismissal
					// goes through its own listener.
					popupWindow.dismiss();
					handled = true;
				}
				return handled;
			}
		});

		// 设置PopupWindow的消失事件
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Clears the reference first so that isPopupWindow is already false when the
				// callback runs.
				popupWindow = null;
				if (dismissListener != null) {
					dismissListener.onDismiss();
					dismissListener = null;
				}

			}
		});

		// 设置Translucent Layer
		FrameLayout frameLayout = new FrameLayout(context);
		LayoutParams params_ = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		frameLayout.setLayoutParams(params_);
		frameLayout.setBackgroundResource(R.drawable.drawable_popup_bg);
		frameLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Tapping anywhere on the layer dismisses it, and its dismiss listener then closes
				// the popup.
				translucentLayer.dismiss();
			}
		});

		translucentLayer = new PopupWindow(frameLayout,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		translucentLayer.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {

				// The check is needed because the popup may have closed already, since its
				// dismissal clears popupWindow.
				if (popupWindow != null) {
					popupWindow.dismiss();
				}

				translucentLayer = null;
			}
		});
		// The layer must be shown before the popup so that the popup is stacked above it and stays
		// touchable.
		translucentLayer.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
		popupWindow.showAsDropDown(anchor);

		return PopupWindowUtil.popupWindow;
	}

	public static void hidePopupWindow() {
		// Works only through the layer; if the layer is already gone, this call does nothing.
		if (translucentLayer != null) {
			translucentLayer.dismiss();
		}
	}

	/**
	 * @return 一个PopupWindow是否显示了
	 */
	public static boolean isPopupWindow() {
		return PopupWindowUtil.popupWindow != null;
	}

	/**
	 * 返回当前的popup的DismissListener
	 * 
	 * @return
	 */
	public static OnDismissListener getDismissListener() {
		return dismissListener;
	}

	/**
	 * 设置popup的关闭响应事件
	 * 
	 * @param dismissListener
	 */
	public static void setDismissListener(OnDismissListener dismissListener) {
		PopupWindowUtil.dismissListener = dismissListener;
	}

}
