/*
 * Star rating row: inflates a layout whose direct children are all taken as star images, then
 * switches on the first N of them for a rounded score.
 */
package com.brivavan.xinyutuan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivavan.xinyutuan.R;

import java.util.ArrayList;
import java.util.List;

public class StarsView extends LinearLayout {
    private int startNumber;
    private List<ImageView> starsViewList;

    public StarsView(Context context) {
        super(context);
        initViews();
    }

    public StarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public StarsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Each child is cast to ImageView, so the inflated layout must hold only ImageViews at its top
     * level.
     */
    private void initViews() {
        this.setOrientation(HORIZONTAL);
        inflate(this.getContext(), R.layout.starts_view, this);

        starsViewList = new ArrayList<>();
        for (int idx = 0; idx < this.getChildCount(); idx++) {
            starsViewList.add((ImageView) this.getChildAt(idx));
        }
    }

    public void setStarNumber(float starNumber) {
        // Math.round turns 3.5 into 4 and 3.4 into 3. Stars past that count are switched off, and
        // a value above the star count lights them all.
        startNumber = Math.round(starNumber);
        for (int idx = 0; idx < starsViewList.size(); idx++) {
            if (idx < startNumber) {
                starsViewList.get(idx).setImageResource(R.drawable.rate_star_medium_on);
            } else {
                starsViewList.get(idx).setImageResource(R.drawable.rate_star_medium_off);
            }
        }
    }


}
