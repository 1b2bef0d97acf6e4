/*
 * initScrollTextView resets all state and posts scrollRunnable. That runnable reposts itself every
 * 150 ms, moves tx left by perMoveLenght and redraws. The first onDraw after an init, when the
 * width is known, sets the start point and the step. After 6000 ms a pass ends and the text jumps
 * back to the right edge. After the second pass the runnable stops and scrollClose fires.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * One-line text that scrolls from right to left, twice, and then tells its listener that it is
 * done. Text that fits stays still for the same time. QaScrollTextView is its endless sibling.
 */
public class AutoScrollTextView extends TextView {

    private static final int SCROLL_TIME = 6000;
    private static final int PER_SCROLL_TIME = 150;
    private static final int SCROLL_COUNT = 2;
    private float textLength = 0f;
    private float tx = 0f;
    private float ty = 0f;
    private Paint paint = null;
    private String text = "";
    private boolean bInit = false;
    private int perMoveLenght = 0;
    private int haveScrollTime = 0;
    private int scrollCount = 0;
    private OnAutoScrollTextViewListener onAutoScrollTextViewListener;

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            countTx();
        }
    };

    public interface OnAutoScrollTextViewListener {
        void scrollClose();
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = this.getPaint();
    }

    public void setOnAutoScrollTextViewListener(OnAutoScrollTextViewListener listener) {
        this.onAutoScrollTextViewListener = listener;
    }

    /**
     * Restarts the scroll with the new text; an empty text only clears the view.
     */
    public void initScrollTextView(WindowManager windowManager, String text, int color) {
        paint = this.getPaint();
        paint.setColor(color);
        this.text = text == null ? "" : text;
        // Drops any tick still pending from the previous text, so two runnables never move the
        // same text.
        removeCallbacks(scrollRunnable);
        perMoveLenght = 0;
        haveScrollTime = 0;
        scrollCount = 0;
        textLength = paint.measureText(this.text);
        // The baseline sits one text size below the top padding.
        ty = getTextSize() + getPaddingTop();
        // Empty text leaves bInit false, so no tick is posted and no step is computed.
        bInit = !"".equals(this.text);
        if (bInit) {
            postDelayed(scrollRunnable, PER_SCROLL_TIME);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Text that fits is drawn still at x=0, but the ticks still count, so scrollClose fires
        // after the same 2 × 6000 ms.
        if (textLength <= getWidth()) {
            canvas.drawText(text, 0, ty, paint);
        } else {
            if (bInit) {
                // Example: a width of 480 and a text length of 1200 give (1200+480)/40 = 42 px per
                // tick, and 40 ticks cover the full 1680 px.
                tx = getWidth();
                bInit = false;
                // Each pass moves the text from the right edge until it is fully off the left.
                perMoveLenght = (int) (textLength + getWidth()) / (SCROLL_TIME / PER_SCROLL_TIME);
            }
            canvas.drawText(text, tx, ty, paint);
        }
        super.onDraw(canvas);
    }

    private void countTx() {
        haveScrollTime += PER_SCROLL_TIME;
        tx -= perMoveLenght;
        invalidate();
        // A pass is 40 ticks (6000/150); at its end tx jumps back to the right edge.
        if (haveScrollTime >= SCROLL_TIME) {
            haveScrollTime = 0;
            tx = getWidth();
            scrollCount++;
            if (scrollCount >= SCROLL_COUNT) {
                // Ticks stop before the listener is called and the method returns without
                // reposting, so a listener that calls initScrollTextView keeps the tick it posts.
                close();
                if (onAutoScrollTextViewListener != null) {
                    onAutoScrollTextViewListener.scrollClose();
                }
                return;
            }
        }
        postDelayed(scrollRunnable, PER_SCROLL_TIME);
    }

    public void close() {
        removeCallbacks(scrollRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the pending tick so the runnable no longer reposts itself once the view is off the
        // window.
        close();
        super.onDetachedFromWindow();
    }
}
