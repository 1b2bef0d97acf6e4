package com.gensee.holder.pad;

import android.view.View;

import com.gensee.core.RTLive;
import com.gensee.glivesdk.holder.pad.PadReceiverLocalVideoHolder;
import com.gensee.holder.BaseHolder;

/**
 * The pad viewer's own video beside the room's live video: the floating local preview
 * (PadReceiverLocalVideoHolder, given as the value) and its mic badge. The preview floats over
 * the room while the own camera is open and the user is not an asker; an asker sees the preview
 * in the own small-class tile instead, with the mic level in the local scene bar.
 */
public class PadReceiverLiveVideoHolder extends BaseHolder {
    private PadReceiverLocalVideoHolder localVideoHolder;

    public PadReceiverLiveVideoHolder(View rootView, Object localVideoHolder) {
        super(rootView, localVideoHolder);
    }

    @Override
    protected void initComp(Object value) {
        localVideoHolder = (PadReceiverLocalVideoHolder) value;
    }

    @Override
    protected void initData(Object value) {

    }

    @Override
    public void onClick(View v) {

    }

    public void setMicInVisible() {
        localVideoHolder.setMicVisible(false);
    }

    /**
     * True when the own video became the room's active video (on the rostrum): the preview floats
     * again if the camera is open. False hides it, as leaving the seat closes the camera.
     */
    public void activedSelf(boolean actived) {
        if (actived && RTLive.getIns().isVideoCameraOpen()) {
            onLocalVideoOpen();
        } else if (!actived) {
            onLocalVideoClose();
        }
    }

    /**
     * The preview is put back into the room root if a tile had taken it, given to the engine as
     * the capture view, then sized and shown. The mic badge follows the own mic.
     */
    public void onLocalVideoOpen() {
        localVideoHolder.restoreView();
        localVideoHolder.setLocalTextureVideoView();
        localVideoHolder.onVideoOpen();
        localVideoHolder.setMicVisible(!RTLive.getIns().isMicNotOpened());
    }

    public void onLocalVideoClose() {
        localVideoHolder.show(false);
        localVideoHolder.setMicVisible(false);
    }

    public void onMicOpen() {
        localVideoHolder.setMicVisible(RTLive.getIns().isVideoCameraOpen());
    }

    public void onLevel(int level) {
        localVideoHolder.onLevel(level);
    }

    /**
     * The capture surface goes with the preview view, so it is hidden while the room is in the
     * background and shown again on return.
     */
    public void onResume() {
        localVideoHolder.showLocalVideoScreen(true);
    }

    public void onStop() {
        localVideoHolder.showLocalVideoScreen(false);
    }

    public void onDestroy() {
        localVideoHolder.getlocalTextureVideoView().release();
    }
}
