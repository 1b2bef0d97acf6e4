/*
 * Runs the publisher's video area. On room join it binds the local preview to the live core,
 * restores camera and mic from saved integer states, and syncs the start button and live-time bar
 * with the publish state. Camera and mic callbacks from the core update the bar holder and, once
 * it exists, the desk-share holder. Bar clicks become mic, camera-side and desk-share calls. The
 * two desk-share holders are created lazily on first use, so each other access to them checks for
 * null first.
 */
package com.gensee.holder.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.app.GLiveSharePreferences;
import com.gensee.as.AsEventImpl;
import com.gensee.core.RTLive;
import com.gensee.holder.IVDClickListener;
import com.gensee.holder.as.PublishAsHolder;
import com.gensee.holder.as.PublishRecevierAsHolder;
import com.gensee.holder.vdbar.OnRelateAnimationViewListener;
import com.gensee.holder.vdbar.VideoPublishVdBarHolder;
import com.gensee.room.RTRoom;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;
import com.gensee.util.GenseeUtils;
import com.gensee.view.GSVideoView;
import com.gensee.view.beauty.GSLocalVideoView;
import com.gensee.webcast.R;

/**
 * The publisher's video area: the own camera preview with its bar (mic, front/back camera,
 * camera on/off and the live time), the host's "start live" button, the own desk share and the notice
 * that someone else started sharing.
 */
public class PublishLiveVideoHolder extends AbstractLiveVideoHolder implements
        VideoPublishVdBarHolder.OnVideoPublishVDBarListener, PublishAsHolder.OnPublishAsHolderListener,
        PublishRecevierAsHolder.OnPublishReceiverAsListener {
    private GSLocalVideoView localVideoView;
    private GSVideoView mVideoView;
    private View btnStartLive;
    private View defView;
    private VideoPublishVdBarHolder barHolder;
    private PublishAsHolder mAsHolder;
    private PublishRecevierAsHolder mPublishRecevierAsHolder;
    /**
     * Assigned in initComp from its value argument and later used as the root of the receiver
     * desk-share holder.
     */
    private View countdownLy;
    /**
     * Becomes true on the first onCameraOpen and is never reset in this class.
     */
    private boolean isCameraCanOpen;
    /**
     * True holds another user's desk-share notice until the camera opens; onCameraOpen clears it
     * before showing the notice.
     */
    private boolean isNeedShowAsDialog;

    /**
     * @param countdownLy the notice shown when someone else starts a desk share
     */
    public PublishLiveVideoHolder(View rootView, Object countdownLy) {
        super(rootView, countdownLy);
    }

    @Override
    protected void initData(Object value) {
    }

    @Override
    protected void initComp(Object value) {
        super.initComp(value);
        countdownLy = (View) value;
        localVideoView = (GSLocalVideoView) findViewById(R.id.localvideoview);
        // Hardware encoding defaults to true when the preference is unset; onAsItemClick reads the
        // same key for the desk share.
        localVideoView.setHardEncode(GLiveSharePreferences.getIns().getBoolean("is.hard.encode.for.pure.video", true));
        mVideoView = (GSVideoView) findViewById(R.id.videoView);
        defView = findViewById(R.id.relDef);
        btnStartLive = findViewById(R.id.gs_btn_start_live);
        // Both the button and the root report to onClick, where only the start-live and
        // videoLayout ids act.
        btnStartLive.setOnClickListener(this);
        rootView.setOnClickListener(this);
        // The bar holder works on the same root view and is created with a null value.
        barHolder = new VideoPublishVdBarHolder(rootView, null);
        barHolder.setOnVideoPublishVDBarListener(this);
        barHolder.showPublishButtons();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gs_btn_start_live:
                startLive();
                break;
            case R.id.videoLayout:
                barHolder.showFloatBtns();
                break;
            default:
                break;
        }
    }

    /**
     * Only the host publishes: its own video is made active, then publish and record run.
     */
    private void startLive() {
        // Self can be null, and non-hosts get nothing, so in both cases the button stays visible.
        UserInfo self = RTLive.getIns().getSelf();
        if (self != null && self.IsHost()) {
            // The host's own video is activated first, then the room is set running for both
            // publish and record with the same state value.
            RTLive.getIns().getRtSdk().videoActive(self.getId(), true, null);
            RTLive.getIns().roomPublish(State.S_RUNNING.getValue());
            RTLive.getIns().roomRecord(State.S_RUNNING.getValue());
            btnStartLive.setVisibility(View.GONE);
        }
    }

    @Override
    public void setVDListener(IVDClickListener l) {
        // The bar gets the same listener so its buttons report to the same place as this holder.
        super.setVDListener(l);
        barHolder.setVDListener(l);
    }

    @Override
    public GSVideoView getVideoView() {
        return mVideoView;
    }

    public void setOnRelateAnimationViewListener(OnRelateAnimationViewListener l) {
        barHolder.setOnRelateAnimationViewListener(l);
    }

    /**
     * Camera and mic are restored from the saved states (0 means off).
     */
    @Override
    public void onRoomJoinSuccess() {
        // The local preview is handed to the core before the camera is opened.
        RTLive.getIns().setLocalTextureVideoView(localVideoView);
        // Any nonzero saved value counts as on.
        boolean isCameraOn = GLiveSharePreferences.getIns().getInt("CAMERA_STATUS") != 0;
        if (isCameraOn) {
            RTLive.getIns().videoOpenCamera();
        }
        boolean isMicOn = GLiveSharePreferences.getIns().getInt("MIC_STATUS") != 0;
        if (isMicOn) {
            RTLive.getIns().audioOpenMic();
        }
        // A selected mic button means the mic is off, so a saved 0 gives selected true.
        barHolder.selectMicSwitchBtn(!isMicOn);
        // The live-start flag is mapped to 1 or 0, so a host whose live has not started sees the
        // start button.
        onRoomPublish(RTLive.getIns().isLiveStart() ? (byte) 1 : (byte) 0);
    }

    @Override
    public void onRoomPublish(byte state) {
        boolean isHost = RTLive.getIns().isHost();
        // The start button shows only for a host in state 0; state 1 or 3 shows the live-time bar,
        // and any other state hides both.
        btnStartLive.setVisibility(isHost && state == 0 ? View.VISIBLE : View.GONE);
        barHolder.showCountBar(state == 1 || state == 3);
    }

    @Override
    public void onCameraOpen() {
        isCameraCanOpen = true;
        barHolder.setLocalVideoSwitchBtnSelected(false);
        localVideoView.setVisibility(View.VISIBLE);
        defView.setVisibility(View.GONE);
        // A notice deferred by setNeedShowAsDialog is shown now that the camera is open.
        if (isNeedShowAsDialog) {
            isNeedShowAsDialog = false;
            showDialogByAS();
        }
    }

    @Override
    public void onCameraClose() {
        // Only the default view is shown over the preview; the preview itself is not hidden here.
        barHolder.setLocalVideoSwitchBtnSelected(true);
        defView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMicOpen() {
        barHolder.selectMicSwitchBtn(false);
        // The desk-share holder mirrors the mic state only after onAsItemClick has created it.
        if (mAsHolder != null) {
            mAsHolder.setSelectedMic(false);
        }
    }

    @Override
    public void onMicClose() {
        barHolder.selectMicSwitchBtn(true);
        if (mAsHolder != null) {
            mAsHolder.setSelectedMic(true);
        }
    }

    @Override
    public void onMicSwitchClick(View v) {
        // Selected means the mic is currently off, so a click on a selected button opens it.
        if (v.isSelected()) {
            RTLive.getIns().audioOpenMic();
        } else {
            RTLive.getIns().audioCloseMic();
        }
    }

    /** Front or back camera. */
    @Override
    public void onCameraSwitchClick(View v) {
        // The switch is skipped while the preview reports it cannot switch.
        if (localVideoView.isCameraSwitchEnable()) {
            localVideoView.doCameraSwitch();
        }
    }

    @Override
    public void onShowFloatTitle(int visibility) {
        if (listener != null) {
            listener.onFloatBtnShow(IVDClickListener.TYPE_VIDEO, visibility);
        }
    }

    /** Turns the beauty filter over and keeps the choice. */
    public void switchBeauty() {
        // With no stored value the default true is inverted, so the first call turns beauty off
        // and stores false.
        boolean isOpen = !GLiveSharePreferences.getIns().getBoolean("is.beauty.open", true);
        GLiveSharePreferences.getIns().putBoolean("is.beauty.open", isOpen);
        localVideoView.switchBeauty(isOpen);
    }

    /** Starts the own desk share, or stops it when it runs. */
    public void onAsItemClick() {
        // The holder starts with the mic marked selected when the mic is not open, matching the
        // bar's meaning of selected.
        if (mAsHolder == null) {
            mAsHolder = new PublishAsHolder();
            mAsHolder.setOnPublishAsHolderListener(this);
            mAsHolder.setSelectedMic(RTLive.getIns().isMicNotOpened());
        }
        // The room's share event decides the branch: no own share running starts one, otherwise
        // the running one is stopped.
        if (!((AsEventImpl) RTRoom.getIns().getAsEvent()).isSelfAsPlaying()) {
            // The screen size in pixels goes to the share start, and the context must be an
            // Activity for the cast.
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            mAsHolder.asStart((Activity) getContext(), dm.widthPixels, dm.heightPixels,
                    GLiveSharePreferences.getIns().getBoolean("is.hard.encode.for.pure.video", true));
        } else {
            mAsHolder.asStopItemMore();
        }
    }

    /** The own desk share replaces the camera picture, so the camera stays as it is meanwhile. */
    @Override
    public void onAsStart() {
        // Only the camera-side button is hidden; it returns in onAsEnd.
        barHolder.showCameraSwitchBtn(false);
    }

    @Override
    public void onAsEnd() {
        barHolder.showCameraSwitchBtn(true);
    }

    @Override
    public void onAsMicOperation(boolean selected) {
        barHolder.selectMicSwitchBtn(selected);
    }

    public void asFloatNetTip(boolean isNoNet) {
        if (mAsHolder != null) {
            mAsHolder.asFloatNetTip(isNoNet);
        }
    }

    /** Someone else's desk share waits for the camera to be ready before its notice shows. */
    public void setNeedShowAsDialog(boolean isNeed) {
        isNeedShowAsDialog = isNeed;
    }

    public boolean isCameraCanOpen() {
        return isCameraCanOpen;
    }

    /** Someone else shares the desk: the camera and mic buttons go while the notice shows. */
    public void showDialogByAS() {
        // The receiver holder is built once on countdownLy and reused for later notices.
        if (mPublishRecevierAsHolder == null) {
            mPublishRecevierAsHolder = new PublishRecevierAsHolder(countdownLy, null);
            mPublishRecevierAsHolder.setOnPublishReceiverAsListener(this);
        }
        // Clicks on the notice are disabled and the camera and mic buttons hidden before the text
        // is shown.
        mPublishRecevierAsHolder.unEnabelClick();
        barHolder.showCameraSwitchBtn(false);
        barHolder.showMicSwitchBth(false);
        mPublishRecevierAsHolder.showDialogByAS(getString(R.string.as_other_begin));
    }

    public void hideAsHolder() {
        // The notice is hidden if it was ever created, and the publish buttons come back in either
        // case.
        if (mPublishRecevierAsHolder != null) {
            mPublishRecevierAsHolder.show(false);
        }
        finishEndReceiverAs();
    }

    @Override
    public void finishEndReceiverAs() {
        barHolder.showPublishButtons();
    }

    @Override
    public void setOrientation(int orientation) {
        // The screen orientation is converted to a capture orientation before it reaches the
        // preview.
        localVideoView.setOrientation(GenseeUtils.getVideoCaptureOrientation(orientation));
    }

    @Override
    public void showFullScreen() {
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void showNormalScreen() {
    }

    @Override
    public void showVideoFloatBtn(int style) {
        barHolder.showVideoFloatBtn(style);
    }

    @Override
    public void showDefView(boolean isShow) {
        // The remote video view is toggled only while the own camera is closed; isShow true hides
        // it.
        if (!RTLive.getIns().isVideoCameraOpen()) {
            mVideoView.setVisibility(isShow ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void continueShowBtn() {
        barHolder.continueShowBtn();
    }

    @Override
    public void dismisssFloatBtns() {
        barHolder.dismisssFloatBtns();
    }

    @Override
    public void dismissOwnBtn() {
        barHolder.dismissOwnBtn();
    }

    @Override
    public void delayDismissFloatBtns() {
        barHolder.delayDismissFloatBtns();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are dropped until the desk-share holder exists.
        if (mAsHolder != null) {
            mAsHolder.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void release() {
        // Only the bar is released here; the preview and desk share are torn down in onDestroy.
        barHolder.release();
    }

    @Override
    public void onDestroy() {
        // The preview is released, and the desk share is destroyed if it was ever created.
        localVideoView.release();
        if (mAsHolder != null) {
            mAsHolder.asDestroy();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }
}
