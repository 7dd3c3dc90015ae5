package com.brivavan.xinyutuan.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Shows a countdown on a button: while ticking, the button is dimmed, disabled and shows the
 * seconds left. When the timer ends, the button is enabled again and shows finishStr.
 */
public class BtnCountDownTimer extends CountDownTimer{

	/** default is 60s */
	private static final int DurationTime		= 60000;
	/** default is 1s */
	private static final int IntervalTime		= 1000;
	
	/** Timer display in the field, just change the text content */
	private Button btn;
	/** When the Timer finish, the field display string */
	private String finishStr;
	
	public BtnCountDownTimer(long millisInFuture, long countDownInterval, Button btn, String finishStr) {
		super(millisInFuture, countDownInterval);
		this.btn		= btn;
		this.finishStr	= finishStr;
	}
	
	public BtnCountDownTimer(Button btn, String finishStr) {
		this(DurationTime, IntervalTime, btn, finishStr);
	}
	
	public BtnCountDownTimer(Button btn, int finishStrId) {
		// The button's context resolves the resource id, so btn must not be null.
		this(DurationTime, IntervalTime, btn, btn.getContext().getResources().getString(finishStrId));
	}
	
	@Override
	public void onTick(long millisUntilFinished) {
		btn.getBackground().setAlpha(100);
		btn.setEnabled(false);
		// Integer division drops the fraction, so 59400 ms left shows "59秒".
		btn.setText(String.valueOf(millisUntilFinished/1000)+"秒");
		
	}

	@Override
	public void onFinish() {
		// Restores full opacity after the alpha of 100 set on each tick.
		btn.getBackground().setAlpha(255);
		btn.setEnabled(true);
		btn.setText(finishStr);
	}

}
