/*
 * A GLSurfaceView that reports window attach and detach to one optional listener. GSLocalVideoView
 * uses these reports to start and stop rendering and the camera as the view enters and leaves the
 * window.
 */
package com.gensee.view.beauty;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

class GSGlSurfaceView extends GLSurfaceView implements IGSLocalVideoViewImp {

    /**
     * At most one listener; it may be null, in which case events are ignored.
     */
    private OnGlSurfaceViewListener mOnGlSurfaceViewListener;

    public void setOnGlSurfaceViewListener(OnGlSurfaceViewListener l) {
        this.mOnGlSurfaceViewListener = l;
    }

    public GSGlSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    public GSGlSurfaceView(Context context) {
        super(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The base class runs its own detach handling before the listener is told.
        super.onDetachedFromWindow();
        if (mOnGlSurfaceViewListener != null) {
            mOnGlSurfaceViewListener.onGlDetachedFromWindow();
        }

    }

    @Override
    protected void onAttachedToWindow() {
        // The base class attaches first, then the listener is notified.
        super.onAttachedToWindow();
        if (mOnGlSurfaceViewListener != null) {
            mOnGlSurfaceViewListener.onGlAttachedToWindow();
        }
    }

    public interface OnGlSurfaceViewListener {
        void onGlDetachedFromWindow();
        void onGlAttachedToWindow();
    }
}
