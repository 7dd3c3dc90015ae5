/*
 * Rating summary cell: a vertical layout with 16 dp padding holding a title, a numeric score and a
 * StarsView that are filled through two setters.
 */
package com.brivavan.xinyutuan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.util.UIKit;

public class TotalRemarkCell extends LinearLayout {
    private TextView titleView;
    private TextView totalRemark;
    private StarsView ratingView;

    public TotalRemarkCell(Context context) {
        super(context);
        initViews();
    }

    public TotalRemarkCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TotalRemarkCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        this.setOrientation(VERTICAL);
        int padding = (int) UIKit.INSTANCE.fromDp(16);
        this.setPadding(padding, padding, padding, padding);

        this.inflate(this.getContext(), R.layout.total_remark_cell, this);
        titleView = (TextView) findViewById(R.id.total_remark_title);
        totalRemark = (TextView) findViewById(R.id.total_remark_label);
        ratingView = (StarsView) findViewById(R.id.total_remark_rating);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setRemarkScore(float remarkScore) {
        // The text keeps one decimal while the stars round to whole ones: 3.46 shows "3.5" and
        // three stars. The format follows the default locale, so the decimal separator may be a
        // comma.
        totalRemark.setText(String.format("%.1f",remarkScore));
        ratingView.setStarNumber(remarkScore);
    }

}
