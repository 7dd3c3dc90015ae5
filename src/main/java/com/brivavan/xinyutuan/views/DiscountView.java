/*
 * A TextView whose paint draws its text struck through and anti-aliased.
 */
package com.brivavan.xinyutuan.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class DiscountView extends TextView {

    public DiscountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Paint paint = getPaint();
        // setFlags replaces all paint flags with strike-through, so anti-aliasing is turned back
        // on on the next line.
        paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        paint.setAntiAlias(true);
    }
}
