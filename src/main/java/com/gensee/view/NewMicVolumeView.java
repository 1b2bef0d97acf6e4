/*
 * Shows a microphone level as one of forty bitmap frames, stretched to fill the whole view. The
 * constructors load the lowest frame, and onSizeChanged records the destination rectangle. onLevel
 * maps a level to a frame in steps of 2.5, swaps the drawable and posts an invalidate so onDraw
 * paints the new frame. setToZeroLevel goes back to the lowest frame. The drawable field is
 * written by the synchronized onLevel and by the unsynchronized setToZeroLevel, and it is read by
 * onDraw.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.gensee.webcast.R;

public class NewMicVolumeView extends View
{
    /**
     * Frame currently drawn. Each level change replaces it with a newly loaded drawable.
     */
    private BitmapDrawable drawable;
    /**
     * Destination bounds covering the whole view. It is null until onSizeChanged first runs.
     */
    private Rect rect;

    public NewMicVolumeView(Context context)
    {
        super(context);
        // Starts on the same frame that onLevel picks for level 0.
        if (drawable == null)
            drawable = createBitmapByResourceId(R.drawable.a1);
    }

    public NewMicVolumeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        if (drawable == null)
            drawable = createBitmapByResourceId(R.drawable.a1);
    }

    public NewMicVolumeView(Context context, AttributeSet attrs,
                            int defStyle)
    {
        super(context, attrs, defStyle);
        if (drawable == null)
            drawable = createBitmapByResourceId(R.drawable.a1);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // The rectangle spans the full w by h, so the bitmap is scaled to fill the view whatever
        // its own size; a 40x60 view gets Rect(0,0,40,60).
        rect = new Rect(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Any exception thrown while drawing is printed and that frame is left undrawn, instead of
        // ending the draw pass.
        try {
            canvas.drawBitmap(drawable.getBitmap(), null, rect, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * level is an int, so the half-step thresholds fall between whole numbers. Levels 1 to 2 give
     * a2, 3 to 5 give a3, 6 to 7 give a4 and 8 to 10 give a5. Negative levels also give a2, and 96
     * to 100 give a40.
     */
    public synchronized void onLevel(int level)
    {
        // The default also covers levels above 100, which match no branch and so show a1.
        int resId = R.drawable.a1;
        if (0 == level) {
            resId = R.drawable.a1;
        } else if (level <= 2.5) {
            resId = R.drawable.a2;
        } else if (level <= 5) {
            resId = R.drawable.a3;
        } else if (level <= 7.5) {
            resId = R.drawable.a4;
        } else if (level <= 10) {
            resId = R.drawable.a5;
        } else if (level <= 12.5) {
            resId = R.drawable.a6;
        } else if (level <= 15) {
            resId = R.drawable.a7;
        } else if (level <= 17.5) {
            resId = R.drawable.a8;
        } else if (level <= 20) {
            resId = R.drawable.a9;
        } else if (level <= 22.5) {
            resId = R.drawable.a10;
        } else if (level <= 25) {
            resId = R.drawable.a11;
        } else if (level <= 27.5) {
            resId = R.drawable.a12;
        } else if (level <= 30) {
            resId = R.drawable.a13;
        } else if (level <= 32.5) {
            resId = R.drawable.a14;
        } else if (level <= 35) {
            resId = R.drawable.a15;
        } else if (level <= 37.5) {
            resId = R.drawable.a16;
        } else if (level <= 40) {
            resId = R.drawable.a17;
        } else if (level <= 42.5) {
            resId = R.drawable.a18;
        } else if (level <= 45) {
            resId = R.drawable.a19;
        } else if (level <= 47.5) {
            resId = R.drawable.a20;
        } else if (level <= 50) {
            resId = R.drawable.a21;
        } else if (level <= 52.5) {
            resId = R.drawable.a22;
        } else if (level <= 55) {
            resId = R.drawable.a23;
        } else if (level <= 57.5) {
            resId = R.drawable.a24;
        } else if (level <= 60) {
            resId = R.drawable.a25;
        } else if (level <= 62.5) {
            resId = R.drawable.a26;
        } else if (level <= 65) {
            resId = R.drawable.a27;
        } else if (level <= 67.5) {
            resId = R.drawable.a28;
        } else if (level <= 70) {
            resId = R.drawable.a29;
        } else if (level <= 72.5) {
            resId = R.drawable.a30;
        } else if (level <= 75) {
            resId = R.drawable.a31;
        } else if (level <= 77.5) {
            resId = R.drawable.a32;
        } else if (level <= 80) {
            resId = R.drawable.a33;
        } else if (level <= 82.5) {
            resId = R.drawable.a34;
        } else if (level <= 85) {
            resId = R.drawable.a35;
        } else if (level <= 87.5) {
            resId = R.drawable.a36;
        } else if (level <= 90) {
            resId = R.drawable.a37;
        } else if (level <= 92.5) {
            resId = R.drawable.a38;
        } else if (level <= 95) {
            resId = R.drawable.a39;
        } else if (level <= 100) {
            resId = R.drawable.a40;
        }
        // A fresh drawable is fetched from resources on every call, even when the frame is
        // unchanged.
        drawable = createBitmapByResourceId(resId);
        // postInvalidate can be called off the UI thread, so onLevel may be fed from a non-UI
        // thread.
        postInvalidate();
    }

    /**
     * Same visible result as onLevel(0), but without the lock that onLevel holds.
     */
    public void setToZeroLevel(){
        drawable = createBitmapByResourceId(R.drawable.a1);
        postInvalidate();
    }

    /**
     * The resource must be a bitmap; any other drawable type makes the cast throw
     * ClassCastException.
     */
    private BitmapDrawable createBitmapByResourceId(int resourceId)
    {
        BitmapDrawable bitmapDrawable = (BitmapDrawable) getContext()
                .getResources().getDrawable(resourceId);
        return bitmapDrawable;

    }
}
