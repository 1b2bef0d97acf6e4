package com.gensee.holder.video;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.gensee.holder.BaseHolder;

/**
 * Touch handling of a video view: the holder listens to the view's touches, and a single tap is
 * passed on as a click of the view, so the view's click listener decides what a tap does.
 */
public class VideoViewTouchHolder extends BaseHolder implements View.OnTouchListener {
    private GestureDetector detector;

    public VideoViewTouchHolder(View rootView, Object object) {
        super(rootView, object);
    }

    @Override
    protected void initComp(Object object) {
        detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return rootView.performClick();
            }
        });
        rootView.setOnTouchListener(this);
    }

    @Override
    protected void initData(Object object) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
