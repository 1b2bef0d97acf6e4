/*
 * Callers feed it from the colour bar through setCurrentColorAndPosition. onDraw makes the radius
 * half the view's smaller side and clamps the centre, so the whole circle stays inside the view.
 */
package com.gensee.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The colour preview over the pen colour bar: a filled circle drawn at the offset of the colour
 * being picked, along the width in portrait and along the height in landscape.
 */
public class CircleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    private int position;
    private boolean circleVisible;

    public CircleView(Context context) {
        super(context);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentColorAndPosition(int color, int position, boolean visible) {
        paint.setColor(color);
        this.position = position;
        this.circleVisible = visible;
        setVisibility(visible ? View.VISIBLE : View.GONE);
        invalidate();
    }

    public void setVisibilityGone() {
        // Clearing the flag as well keeps onDraw from painting if the view is shown again before a
        // new colour arrives.
        circleVisible = false;
        setVisibility(View.GONE);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!circleVisible) {
            return;
        }
        // In landscape the bar runs along the height, so position moves the circle vertically and
        // the circle is centred across the width.
        boolean vertical = orientation == Configuration.ORIENTATION_LANDSCAPE;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // Example: a width of 300 and a height of 40 give a radius of 20; position 5 clamps to 20
        // and 295 clamps to 280.
        float cx = vertical ? getWidth() / 2f : Math.max(radius, Math.min(getWidth() - radius, position));
        float cy = vertical ? Math.max(radius, Math.min(getHeight() - radius, position)) : getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, paint);
    }
}
