/*
 * A full-screen dialog whose content is an empty frame that closes the dialog when tapped.
 */
package com.brivavan.xinyutuan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brivavan.xinyutuan.R;

public class PopupDialog extends Dialog {

	public PopupDialog(Context context) {
		this(context, R.style.PopupWindowStyle);
	}

	public PopupDialog(Context context, int theme) {
		super(context, theme);
		initDialog();
	}

	private void initDialog() {

		setCancelable(true);
		setCanceledOnTouchOutside(true);
		// The window and the frame are both stretched to the full screen, so the frame receives
		// every tap and any tap closes the dialog; the back key also cancels it.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		FrameLayout outLayout = new FrameLayout(getContext());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(outLayout, params);
		outLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
