/*
 * Vertical, centered layout with a progress bar above a status label. showStatus shows the bar and
 * adds "..." to the text while loading, and hides the bar and shows the text as given otherwise.
 * The overload with a resource id looks up the string and calls the same method.
 */
package com.brivavan.xinyutuan.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivavan.xinyutuan.R;

public class LoadingView extends LinearLayout {

    private ProgressBar progressBar;

    private TextView statusLabel;

    public LoadingView(Context context) {
        super(context);
        initView(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Inflates into this view, so the bar and label are found by id right after.
        inflate(context, R.layout.loading_view, this);
        progressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);
        statusLabel = (TextView) findViewById(R.id.loading_status_label);
    }

    public void showStatus(boolean isLoading, String text) {
        if (isLoading) {
            progressBar.setVisibility(VISIBLE);
            // The three dots are added only in the loading state, so the same text reads as
            // "Loading..." while in progress.
            text += "...";
        } else {
            progressBar.setVisibility(GONE);
        }
        statusLabel.setText(text);
    }

    public void showStatus(boolean isLoading, int resId) {
        // Resolves the string resource first, so both overloads share one display path.
        showStatus(isLoading, getResources().getString(resId));
    }
}
