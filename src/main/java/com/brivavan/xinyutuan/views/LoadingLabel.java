package com.brivavan.xinyutuan.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoadingLabel extends LinearLayout implements Handler.Callback {

    private static final long DELAY_TIME = 1000;

    private static final int WHAT_REFRESH_LABEL = 1;

    private Handler handler;

    private TextView label;

    private String originText;

    private int step = 0;

    /** Loading when the label left the window, so the loop goes on when it is shown again. */
    private boolean paused;

    public LoadingLabel(Context context) {
        super(context);
        initView();
    }

    public LoadingLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoadingLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void startLoading() {
        // A pending step is removed first, so repeated calls keep one animation loop.
        handler.removeMessages(WHAT_REFRESH_LABEL);
        handler.sendEmptyMessageDelayed(WHAT_REFRESH_LABEL, DELAY_TIME);
    }

    /**
     * Restores the plain text and resets the cycle, so the next start begins without dots.
     */
    public void stopLoading() {
        paused = false;
        handler.removeMessages(WHAT_REFRESH_LABEL);
        label.setText(originText);
        step = 0;
    }

    private void initView() {
        handler = new Handler(this);

        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);

        label = new TextView(getContext());
        // The zero sizes are overwritten just below.
        LayoutParams params = new LayoutParams(0, 0);
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;
        label.setGravity(Gravity.CENTER);
        addView(label, params);
    }

    public void setText(String text) {
        label.setText(text);
        // The base text is read back from the label, so both overloads store it the same way.
        // Calling this while loading changes the base text the dots are added to.
        originText = label.getText().toString();
    }

    public void setText(int resId) {
        label.setText(resId);
        originText = label.getText().toString();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (paused) {
            paused = false;
            startLoading();
        }
    }

    /** Off the window the loop stops, so a closed screen's label is not kept and updated. */
    @Override
    protected void onDetachedFromWindow() {
        paused = handler.hasMessages(WHAT_REFRESH_LABEL);
        handler.removeMessages(WHAT_REFRESH_LABEL);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean handleMessage(Message message) {
        // Steps 0 to 3 add 0 to 3 dots. The step wraps with % 4, and the loop reschedules itself
        // until stopLoading or the label leaves the window.
        switch (step) {
            case 0:
                label.setText(originText);
                break;
            case 1:
                label.setText(originText + ".");
                break;
            case 2:
                label.setText(originText + "..");
                break;
            case 3:
                label.setText(originText + "...");
                break;
        }
        step++;
        step = step % 4;
        handler.sendEmptyMessageDelayed(WHAT_REFRESH_LABEL, DELAY_TIME);
        return true;
    }
}
