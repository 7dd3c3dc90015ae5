/*
 * Shows a remaining time in seconds as day, hour, minute and second fields and counts it down once
 * a second. setRemainTime redraws at once, and start schedules message 1 on a Handler created in
 * initView on the constructing thread's looper. Each tick subtracts one second, redraws, and
 * schedules the next tick while time is left. stop removes the pending tick, and start removes it
 * before scheduling, so only one tick chain runs.
 */
package com.brivavan.xinyutuan.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivavan.xinyutuan.R;

public class CountdownView extends LinearLayout implements Handler.Callback {

    /**
     * Units are seconds, since each tick subtracts 1 from remainTime.
     */
    private static final long MINUTE = 60;
    private static final long HOUR = MINUTE * 60;
    private static final long DAY = HOUR * 24;

    private TextView dayView;
    private TextView hourView;
    private TextView minView;
    private TextView secView;

    private Handler handler;

    /**
     * Holds the last formatted strings that updateUI writes into the four labels.
     */
    TimeGroup timeGroup = new TimeGroup();

    private long remainTime = 0;

    public CountdownView(Context context) {
        super(context);
        initView();
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        inflate(getContext(), R.layout.countdown_view, this);
        dayView = (TextView) findViewById(R.id.item_day);
        hourView = (TextView) findViewById(R.id.item_hour);
        minView = (TextView) findViewById(R.id.item_min);
        secView = (TextView) findViewById(R.id.item_sec);

        handler = new Handler(this);

        updateUI();
    }

    public long getRemainTime() {
        return remainTime;
    }

    public void setRemainTime(long remainTime) {
        this.remainTime = remainTime;
        updateUI();
    }

    public void start() {
        // Pending ticks are removed first, so calling start twice keeps one tick chain. With no
        // time left nothing ticks.
        handler.removeMessages(1);
        if (remainTime > 0) {
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    public void stop() {
        handler.removeMessages(1);
    }

    /**
     * Splits seconds by division and remainder, e.g. 90061 gives 1 day, 3661 left gives 1 hour, 61
     * left gives 1 minute and 1 second, shown as 01 01 01 01; above 99 days the day field has
     * three digits.
     */
    public void updateUI() {
        long dayCount = remainTime / DAY;
        long dayRemain = remainTime % DAY;
        long hourCount = dayRemain / HOUR;
        long hourRemain = dayRemain % HOUR;
        long minCount = hourRemain / MINUTE;
        long minRemain = hourRemain % MINUTE;
        long secCount = minRemain;

        timeGroup.day = format(String.valueOf(dayCount));
        timeGroup.hour = format(String.valueOf(hourCount));
        timeGroup.min = format(String.valueOf(minCount));
        timeGroup.sec = format(String.valueOf(secCount));
        dayView.setText(timeGroup.day);
        hourView.setText(timeGroup.hour);
        minView.setText(timeGroup.min);
        secView.setText(timeGroup.sec);
    }

    /**
     * Pads only one-character strings, so "7" becomes "07" and longer values stay as they are.
     */
    private String format(String s) {
        if (s.length() == 1) {
            s = "0" + s;
        }
        return s;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 1:
                // Decrements before checking, so the chain stops once the count reaches 0.
                remainTime--;
                updateUI();
                if (remainTime > 0) {
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
                break;
        }
        // Returns true for every message, marking it as handled.
        return true;
    }

    private final class TimeGroup {

        public String day;
        public String hour;
        public String min;
        public String sec;

        boolean init() {
            return hour != null && min != null && sec != null;
        }
    }
}
