/*
 * Extends VideoViewTouchHolder so that, while the listener reports move mode, drags reposition the
 * small full-screen video instead of reaching the base touch handling. The left and top position
 * is kept here, clamped to parentRootView and published through onFullScreenSmallMoveTo; this
 * holder never moves a view itself. initPosition derives a starting spot from the screen size and
 * the activity's UI mode, and setOrientation recomputes and publishes it.
 */
package com.gensee.glivesdk.holder.pad;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.glive.pad.PadReceiverActivity;
import com.gensee.glivesdk.glivesdk.R;
import com.gensee.holder.video.VideoViewTouchHolder;

public class PadVideoViewTouchHolder extends VideoViewTouchHolder {
    private OnPadFullScreenSmallListener onPadFullScreenSmallListener;

    /**
     * Left and top of the small video in parentRootView pixels; left stays -1 unless initPosition
     * sees the lowest UI mode bit set.
     */
    private int portraitLeft = -1;
    private int portraitTop = -1;
    private RelativeLayout parentRootView;

    private int lastLeft = 0;
    private int lastTop = 0;

    public int getPortraitLeft() {
        return portraitLeft;
    }

    public int getPortraitTop() {
        return portraitTop;
    }

    public PadVideoViewTouchHolder(View rootView, Object object) {
        super(rootView, object);
    }

    /**
     * Example: on a 1920x1200 screen the long side is 1920 and the video width is 384, so left is
     * 1920 - 384 - margin in landscape and 1200 - 384 - margin in portrait; top is always the
     * title height dimension.
     */
    public void initPosition() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int nScreenWidth = metrics.widthPixels >= metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
        double width = nScreenWidth * 0.2;
        int videoWidth = (int) width;
        int orientation = ((Activity) getContext()).getRequestedOrientation();
        // getContext must be a PadReceiverActivity, since its UI mode is read here.
        int uiMode = ((PadReceiverActivity) getContext()).getUIMode();
        // lowest UI mode bit: small full-screen video
        if ((uiMode & 1) == 1) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                portraitLeft = (metrics.widthPixels >= metrics.heightPixels ? metrics.heightPixels : metrics.widthPixels)
                        - videoWidth - getContext().getResources().getDimensionPixelSize(R.dimen.gl_fullscreen_small_right_margin);
            } else {
                portraitLeft = (metrics.widthPixels >= metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels)
                        - videoWidth - getContext().getResources().getDimensionPixelSize(R.dimen.gl_fullscreen_small_right_margin);
            }
        }
        portraitTop = getContext().getResources().getDimensionPixelSize(R.dimen.gl_title_height_vertical);
    }

    public void setOrientation(int ori) {
        // Any earlier drag is discarded and the computed spot is sent to the listener.
        initPosition();
        if (onPadFullScreenSmallListener != null) {
            onPadFullScreenSmallListener.onFullScreenSmallMoveTo(portraitLeft, portraitTop);
        }
    }

    public void setOnPadFullScreenSmallListener(OnPadFullScreenSmallListener onPadFullScreenSmallListener) {
        this.onPadFullScreenSmallListener = onPadFullScreenSmallListener;
    }

    @Override
    protected void initComp(Object object) {
        super.initComp(object);
        // The object must be the RelativeLayout that bounds the drag; it is taken after the base
        // setup.
        parentRootView = (RelativeLayout) object;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (onPadFullScreenSmallListener != null) {
            // Without a listener, or when isMove is false, events go to the base handler
            // unchanged.
            if (onPadFullScreenSmallListener.isMove()) {
                int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        lastLeft = (int) event.getRawX();
                        lastTop = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();
                        int dx = x - lastLeft;
                        int dy = y - lastTop;

                        portraitLeft += dx;
                        if (portraitLeft < 0) {
                            portraitLeft = 0;
                        }
                        if ((portraitLeft + rootView.getWidth()) > parentRootView.getWidth()) {
                            portraitLeft = parentRootView.getWidth() - rootView.getWidth();
                        }
                        // Unlike the receiver window, this measures from the top, so it moves the
                        // same way as the finger; it is clamped between 0 and the parent height
                        // minus the view height.
                        portraitTop += dy;
                        if (portraitTop < 0) {
                            portraitTop = 0;
                        }
                        if ((portraitTop + rootView.getHeight()) > parentRootView.getHeight()) {
                            portraitTop = parentRootView.getHeight() - rootView.getHeight();
                        }
                        lastLeft = x;
                        lastTop = y;
                        // The listener gets the clamped position on every move and is responsible
                        // for applying it.
                        onPadFullScreenSmallListener.onFullScreenSmallMoveTo(portraitLeft, portraitTop);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        break;
                }
                // In move mode every event is consumed, including up and cancel, so the base
                // handler sees none of them.
                return true;
            }
        }
        return super.onTouch(v, event);
    }

    /**
     * isMove gates dragging, and onFullScreenSmallMoveTo receives the clamped left and top in
     * parent pixels.
     */
    public interface OnPadFullScreenSmallListener {
        boolean isMove();

        void onFullScreenSmallMoveTo(int left, int top);

    }
}
