package com.gensee.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The pen colour bar of the annotation toolbar: a row of colour blocks, laid out along the width
 * in portrait and along the height in landscape. Dragging over it reports the colour under the
 * finger and its offset with visible true; lifting the finger reports it again with visible false.
 */
public class ColorBar extends View {
    private static final int[] COLORS = {Color.BLACK, Color.RED, 0xFFFF8800, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, 0xFF8800FF, Color.WHITE};
    private final Paint paint = new Paint();
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    private int selectedIndex = 0;
    private ColorChangeListener colorChangeListener;

    public interface ColorChangeListener {
        void colorChange(int color, int position, boolean visible);
    }

    public ColorBar(Context context) {
        super(context);
    }

    public ColorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangerListener(ColorChangeListener listener) {
        this.colorChangeListener = listener;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        invalidate();
    }

    /** Back to the first colour, black. */
    public void resetValue() {
        selectedIndex = 0;
        invalidate();
    }

    private boolean isVertical() {
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private int getLength() {
        return isVertical() ? getHeight() : getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float block = getLength() / (float) COLORS.length;
        for (int i = 0; i < COLORS.length; i++) {
            paint.setColor(COLORS[i]);
            if (isVertical()) {
                canvas.drawRect(0, i * block, getWidth(), (i + 1) * block, paint);
            } else {
                canvas.drawRect(i * block, 0, (i + 1) * block, getHeight(), paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int length = getLength();
        if (length <= 0) {
            return false;
        }
        int position = (int) (isVertical() ? event.getY() : event.getX());
        position = Math.max(0, Math.min(length - 1, position));
        selectedIndex = position * COLORS.length / length;
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        boolean visible = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
        if (colorChangeListener != null) {
            colorChangeListener.colorChange(COLORS[selectedIndex], position, visible);
        }
        invalidate();
        return true;
    }
}
