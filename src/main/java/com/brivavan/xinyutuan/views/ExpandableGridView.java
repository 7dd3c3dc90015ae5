/*
 * A GridView that, when isExpand is set, measures to its full content height and ignores drag
 * moves, so it does not scroll on its own. The flag comes from the isExpand XML attribute,
 * defaulting to true when attributes are given, and is false with the code-only constructor.
 * setExpand changes it for later touch and measure passes.
 */
package com.brivavan.xinyutuan.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

import com.brivavan.xinyutuan.R;

public class ExpandableGridView extends GridView {

    // 在布局中设置一个boolean属性，true => 展开整个布局，false => 正常显示
    private boolean isExpand;

    public ExpandableGridView(Context context) {
        super(context);
    }

    public ExpandableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttrs(context, attrs);
    }

    public ExpandableGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttrs(context, attrs);
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    private void parseAttrs(Context context, AttributeSet attrs) {
        Resources.Theme theme = context.getTheme();
        if (theme != null) {
            TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.ExpandableGridView, 0, 0);
            if (typedArray != null) {
                // A missing attribute means expanded.
                isExpand = typedArray.getBoolean(R.styleable.ExpandableGridView_isExpand, true);
                typedArray.recycle();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Returning false for move events means the grid does not handle drags; all other actions
        // go through as usual.
        if(isExpand && motionEvent.getAction() == MotionEvent.ACTION_MOVE){
            return false;
        } else{
            return super.dispatchTouchEvent(motionEvent);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, because its top two
        // bits hold the mode; with AT_MOST the grid can measure to all of its rows.
        heightMeasureSpec = isExpand ?MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST):
                heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
