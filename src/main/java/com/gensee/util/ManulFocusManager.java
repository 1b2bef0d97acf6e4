package com.gensee.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.gensee.view.ILocalVideoView;

/**
 * Tap-to-focus on the local camera preview: a touch asks the camera to focus and meter on that
 * point and shows the focus indicator there until the camera answers. The indicator is selected
 * when the focus succeeded.
 */
public class ManulFocusManager {
    /** Focus area side used when the indicator has no size yet. */
    private static final int DEF_AREA_SIZE = 200;
    /** How long the indicator stays after the answer, and at most while waiting for it. */
    private static final long HIDE_DELAY = 1000;
    private static final long FOCUS_TIMEOUT = 3000;

    /** Mirrors the touch horizontally, for a mirrored preview. */
    private final boolean mMirror;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ILocalVideoView mLocalVideoView;
    private View mFocusIndicator;
    private View mPreviewFrame;
    private Activity mActivity;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (mFocusIndicator != null) {
                mFocusIndicator.setVisibility(View.GONE);
            }
        }
    };

    public ManulFocusManager(boolean mirror) {
        mMirror = mirror;
    }

    public void setLocalVideoView(ILocalVideoView localVideoView) {
        mLocalVideoView = localVideoView;
    }

    /**
     * focusIndicator is moved over previewFrame to the touched point.
     */
    public void initialize(View focusIndicator, View previewFrame, Activity activity) {
        mFocusIndicator = focusIndicator;
        mPreviewFrame = previewFrame;
        mActivity = activity;
    }

    /**
     * Focuses on a touch down over the preview. Returns false, so the touched view keeps its own
     * handling of the gesture (a list under the finger still scrolls).
     */
    public boolean onTouch(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN || mLocalVideoView == null
                || mPreviewFrame == null || mActivity == null || mActivity.isFinishing()) {
            return false;
        }
        if (!mLocalVideoView.isSupportFocusAuto()) {
            return false;
        }
        int viewW = mPreviewFrame.getWidth();
        int viewH = mPreviewFrame.getHeight();
        if (viewW <= 0 || viewH <= 0) {
            return false;
        }
        int[] frameLoc = new int[2];
        mPreviewFrame.getLocationOnScreen(frameLoc);
        float x = event.getRawX() - frameLoc[0];
        float y = event.getRawY() - frameLoc[1];
        if (x < 0 || y < 0 || x > viewW || y > viewH) {
            return false;
        }
        if (mMirror) {
            x = viewW - x;
        }
        int areaSize = DEF_AREA_SIZE;
        if (mFocusIndicator != null && mFocusIndicator.getWidth() > 0) {
            areaSize = mFocusIndicator.getWidth();
        }
        showIndicator(event.getRawX(), event.getRawY());
        mLocalVideoView.focusOnTouch(x, y, areaSize, areaSize, viewW, viewH);
        return false;
    }

    /**
     * The camera's answer; may come on any thread.
     */
    public void onManualFocus(final boolean bSuccess) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFocusIndicator != null && mFocusIndicator.getVisibility() == View.VISIBLE) {
                    mFocusIndicator.setSelected(bSuccess);
                    mHandler.removeCallbacks(hideRunnable);
                    mHandler.postDelayed(hideRunnable, HIDE_DELAY);
                }
            }
        });
    }

    public void cancelAutoFocus() {
        mHandler.removeCallbacks(hideRunnable);
        hideRunnable.run();
    }

    private void showIndicator(float rawX, float rawY) {
        if (mFocusIndicator == null) {
            return;
        }
        mHandler.removeCallbacks(hideRunnable);
        View parent = (View) mFocusIndicator.getParent();
        int[] parentLoc = new int[2];
        if (parent != null) {
            parent.getLocationOnScreen(parentLoc);
        }
        mFocusIndicator.setSelected(false);
        mFocusIndicator.setX(rawX - parentLoc[0] - mFocusIndicator.getWidth() / 2f);
        mFocusIndicator.setY(rawY - parentLoc[1] - mFocusIndicator.getHeight() / 2f);
        mFocusIndicator.setVisibility(View.VISIBLE);
        mHandler.postDelayed(hideRunnable, FOCUS_TIMEOUT);
    }
}
