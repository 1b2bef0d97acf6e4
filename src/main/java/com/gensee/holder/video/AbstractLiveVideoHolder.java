package com.gensee.holder.video;

import android.os.Bundle;
import android.view.View;

import com.gensee.core.RTLive;
import com.gensee.glive.live.BaseLiveActivity;
import com.gensee.holder.IVDClickListener;
import com.gensee.view.GSVideoView;
import com.gensee.webcast.R;

/**
 * The video area of the video and doc room, for a viewer (ReceiverLiveVideoHolder) or the
 * publisher (PublishLiveVideoHolder). LiveTopFloatHolder lays it out for the UI mode and passes
 * the room's video, hand and mic events on; the defaults here do nothing.
 */
public abstract class AbstractLiveVideoHolder extends AbstractVideoHolder {
    protected IVDClickListener listener;
    private View linNetDisconnected;
    private boolean cameraClosedOnStop;

    public AbstractLiveVideoHolder(View view, Object obj) {
        super(view, obj);
    }

    @Override
    protected void initComp(Object value) {
        linNetDisconnected = findViewById(R.id.linVideoNetDisconnected);
    }

    @Override
    public void setVDListener(IVDClickListener l) {
        listener = l;
    }

    /** The view that renders the room's video. */
    public abstract GSVideoView getVideoView();

    public void setOrientation(int orientation) {
    }

    /** The camera closed by onStop opens again. */
    public void onResume() {
        if (cameraClosedOnStop) {
            cameraClosedOnStop = false;
            RTLive.getIns().videoOpenCamera();
        }
    }

    /** The own camera is not kept while the room is in the background. */
    public void onStop() {
        if (RTLive.getIns().isVideoCameraOpen()) {
            cameraClosedOnStop = true;
            RTLive.getIns().videoCloseCamera();
        }
    }

    public void onDestroy() {
    }

    public void release() {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /** The own camera on or off, from the switch of either video bar. */
    public void onLocalVideoSwitchClick(View v) {
        if (RTLive.getIns().isVideoCameraOpen()) {
            RTLive.getIns().videoCloseCamera();
        } else {
            RTLive.getIns().videoOpenCamera();
        }
    }

    /** The reward button of the full-screen bar follows the room's reward switch. */
    public void onDashangEnable(boolean enable) {
    }

    /** The "network disconnected" note over the video while the phone has no network. */
    public void showLinDocLoadNetDisconnected() {
        if (linNetDisconnected != null) {
            boolean noNet = ((BaseLiveActivity) getContext()).isNoNet();
            linNetDisconnected.setVisibility(noNet ? View.VISIBLE : View.GONE);
        }
    }

    /** "Video not started" note, shown once joined until a video arrives. */
    public void showVideoDefTxt(boolean isShow) {
    }

    public void showVideoSwitchBtn(boolean isShow) {
    }

    /** The placeholder shown while no video plays. */
    public void showDefView(boolean isShow) {
    }

    public void updateHand(String strTime, boolean isHand) {
    }

    public void setImageHandVisible(boolean isVisible) {
    }

    public void onRoomJoinSuccess() {
    }

    /** Publish state of the room: 0 not started, 1 running, 3 paused. */
    public void onRoomPublish(byte state) {
    }

    public void onCameraOpen() {
    }

    public void onCameraClose() {
    }

    public void onMicOpen() {
    }

    public void onMicClose() {
    }
}
