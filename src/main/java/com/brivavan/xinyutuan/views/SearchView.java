/*
 * Draws a translucent black pill: a rectangle with semicircular ends whose diameter equals the
 * view's height. The outline is rebuilt on every measure pass and filled in onDraw, so the shape
 * follows the view's size.
 */
package com.brivavan.xinyutuan.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SearchView extends View {
    private Paint paint;
    private Path path;

    public SearchView(Context context) {
        super(context);
        initViews();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Black at alpha 45 of 255 gives a faint dark fill; anti-aliasing smooths the curved ends.
     */
    private void initViews() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(android.graphics.Color.BLACK);
        paint.setAlpha(45);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updatePath();
    }

    /**
     * The path starts at the bottom of the left cap and sweeps 180 degrees from the bottom through
     * the left to the top inside a height-sized square. It then runs along the top edge to the
     * right cap and sweeps from the top through the right to the bottom. Example: a 300 by 60 view
     * has caps in the squares 0 to 60 and 240 to 300, with straight edges between x 30 and 270.
     */
    private void updatePath() {
        float width = getMeasuredWidth();
        float height = getMeasuredHeight();
        path = new Path();
        path.moveTo(height/2 ,height);
        path.arcTo(
                new RectF(0, 0, height, height),
                90, 180);
        path.lineTo(getWidth() - height/2, 0);
        path.arcTo(
                new RectF(width - height, 0, width, height),
                270, 180);
        path.lineTo(height/2, height);
        path.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
