/*
 * Binds the local-video overlay: a mic-level progress bar, a camera/mic switch panel with a
 * content row, and a default image. Tapping the panel container toggles the content row, and a
 * posted runnable hides the row again after 2000 ms. Tapping the camera or mic icon reports that
 * icon's selected state to the listener and hides the row. Callers push state in through
 * setMicStatus, setCameraStatus, showMicPb and updateMicLevel, all of which use the views looked
 * up in initComp.
 */
package com.gensee.holder.smallclass;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.gensee.holder.BaseHolder;
import com.gensee.webcast.R;

public class LocalVideoSceneHolder extends BaseHolder {
    private ProgressBar progressBar;
    private RelativeLayout lyCameraMic;
    private LinearLayout lyCameraMicContent;
    private ImageView ivCamera;
    private ImageView ivMic;
    /**
     * Receives camera and mic taps; while it is null, icon taps do nothing, and they do not hide
     * the content row either.
     */
    private OnCameraMicListener onCameraMicListener;
    private ImageView ivDefault;

    public interface OnCameraMicListener {
        void onCamera(boolean open);

        void onMic(boolean open);
    }

    public void setOnCameraMicListener(OnCameraMicListener onCameraMicListener) {
        this.onCameraMicListener = onCameraMicListener;
    }

    public LocalVideoSceneHolder(View rootView, Object data) {
        super(rootView, data);
    }

    @Override
    protected void initData(Object data) {

    }

    @Override
    protected void initComp(Object data) {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        lyCameraMic = (RelativeLayout) findViewById(R.id.micCameraLy);
        lyCameraMicContent = (LinearLayout) findViewById(R.id.micCameraContentLy);
        lyCameraMic.setOnClickListener(this);
        ivCamera = (ImageView) findViewById(R.id.imgCameraSwitch);
        ivCamera.setOnClickListener(this);
        ivMic = (ImageView) findViewById(R.id.imgMicSwitch);
        ivMic.setOnClickListener(this);
        ivDefault = (ImageView) findViewById(R.id.localvideoiv);
    }

    @Override
    public void onClick(View v) {
        boolean flag = false;
        int id = v.getId();
        if (id == R.id.imgCameraSwitch) {
            if (null != onCameraMicListener) {
                // The icon is not toggled here, so the value sent is the published state last set
                // by setCameraStatus; the icon changes only when the caller calls that method
                // again.
                onCameraMicListener.onCamera(ivCamera.isSelected());
                processCameraMicContent(false);
            }
        } else if (id == R.id.imgMicSwitch) {
            if (null != onCameraMicListener) {
                onCameraMicListener.onMic(ivMic.isSelected());
                processCameraMicContent(false);
            }
        } else if (id == R.id.micCameraLy) {
            // The row is shown only when it is GONE; when it is VISIBLE or INVISIBLE, the tap
            // hides it.
            if (lyCameraMicContent.getVisibility() == View.GONE)
                flag = true;
            processCameraMicContent(flag);
        }
    }

    /**
     * Showing the row schedules the delayed auto-hide; hiding it cancels any pending auto-hide, so
     * a stale runnable cannot fire later.
     */
    public void processCameraMicContent(boolean isShow) {
        lyCameraMicContent.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (isShow) {
            delayDismissRunnable();
        } else {
            removeCallbacks(dismissRunnable);
        }
    }

    private Runnable dismissRunnable = () -> lyCameraMicContent.setVisibility(View.GONE);

    private void delayDismissRunnable() {
        postDelayed(dismissRunnable, 2000);
    }

    public void updateMicLevel(int level) {
        // Levels are dropped while the bar is hidden, so the value shown only reflects updates
        // made after showMicPb(true).
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setProgress(level);
        }
    }

    public void showMicPb(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            // Resets the bar so that it starts empty the next time it is shown.
            progressBar.setProgress(0);
        }
    }

    public void showCameraMicView(boolean enable) {
        lyCameraMic.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setMicStatus(boolean isAudioPublished) {
        ivMic.setSelected(isAudioPublished);
    }

    public void setCameraStatus(boolean isVideoPublished) {
        ivCamera.setSelected(isVideoPublished);
        // The default image is shown when video is published and hidden otherwise.
        ivDefault.setVisibility(isVideoPublished ? View.VISIBLE : View.GONE);
    }

}
