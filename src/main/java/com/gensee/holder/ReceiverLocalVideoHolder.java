package com.gensee.holder;

import android.content.res.Configuration;
import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.core.RTLive;
import com.gensee.glive.live.LiveAcitivity;
import com.gensee.util.GenseeUtils;
import com.gensee.view.CustomRelativeLayout;
import com.gensee.view.beauty.GSLocalVideoView;
import com.gensee.webcast.R;

/**
 * A viewer's own camera preview, floating in the room root while the viewer's video is active
 * and the camera open. In portrait it sits right under the tabs, in landscape at the top; the
 * close button closes the camera.
 */
public class ReceiverLocalVideoHolder extends BaseHolder implements CustomRelativeLayout.OnScreenSizeChangeListener {
    private GSLocalVideoView localVideoView;

    /**
     * @param relRoot the room root that hosts rootView
     */
    public ReceiverLocalVideoHolder(View rootView, Object relRoot) {
        super(rootView, relRoot);
    }

    @Override
    protected void initData(Object value) {
    }

    @Override
    protected void initComp(Object value) {
        localVideoView = (GSLocalVideoView) findViewById(R.id.receiverlocalvideoview);
        findViewById(R.id.receiverLocalVideoCloseIv).setOnClickListener(this);
        RTLive.getIns().setLocalTextureVideoView(localVideoView);
        rootView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.receiverLocalVideoCloseIv) {
            RTLive.getIns().videoCloseCamera();
            show(false);
        }
    }

    public void doCameraSwitch() {
        if (localVideoView.isCameraSwitchEnable()) {
            localVideoView.doCameraSwitch();
        }
    }

    @Override
    public void show(boolean isShow) {
        super.show(isShow);
        if (isShow) {
            int orientation = getContext().getResources().getConfiguration().orientation;
            place(orientation);
        }
    }

    private void place(int orientation) {
        localVideoView.setOrientation(GenseeUtils.getVideoCaptureOrientation(orientation));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        params.topMargin = orientation == Configuration.ORIENTATION_PORTRAIT
                ? ((LiveAcitivity) getContext()).getReceiveLocalVideoTop() : 0;
        rootView.setLayoutParams(params);
    }

    @Override
    public void onScreenSizeChange(int width, int height) {
        if (rootView.getVisibility() == View.VISIBLE) {
            final int orientation = width > height ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
            // Laid out again after the root's own layout pass.
            post(new Runnable() {
                @Override
                public void run() {
                    place(orientation);
                }
            });
        }
    }
}
