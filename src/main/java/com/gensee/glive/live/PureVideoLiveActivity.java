/*
 * Runs a landscape live room assembled from holder objects around the RTLive singleton. initView
 * wires the holders, the local camera preview and the room video view, and registers chat,
 * question, upgrade and video callbacks on RTLive. joinInitUI makes the top holder RTLive's
 * message target, and each message it gets is first offered to onMessage here, falling back to the
 * holder's own handling when that returns false. After joining, the host's camera and mic are
 * restored from saved preferences, while other users get the attendee controls. A screen-share
 * start shows its dialog only once the camera has opened, using two flags shared by onMessage and
 * the camera callback.
 */
package com.gensee.glive.live;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.gensee.app.GLiveApplication;
import com.gensee.app.GLiveSharePreferences;
import com.gensee.common.RTSharedPref;
import com.gensee.core.RTLive;
import com.gensee.holder.PureIdcHolder;
import com.gensee.holder.PureVideoTopHolder;
import com.gensee.holder.UpgradeAppHoler;
import com.gensee.holder.as.PublishRecevierAsHolder;
import com.gensee.holder.bottom.PureVideoBottomHolder;
import com.gensee.holder.chat.PureVideoChatHolder;
import com.gensee.holder.chat.impl.ChatImpl;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.holder.qa.impl.QaSimpleImpl;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;
import com.gensee.util.GenseeUtils;
import com.gensee.util.ManulFocusManager;
import com.gensee.view.GSVideoView;
import com.gensee.view.ILocalVideoView;
import com.gensee.view.VoiceLineView;
import com.gensee.view.beauty.GSLocalVideoView;
import com.gensee.webcast.R;

/**
 * Landscape publisher room with video only (publish mode 1). The host publishes the camera
 * full screen with the chat over it; the top holder carries the controls. A user who joins
 * without the host role gets the attendee controls and can watch the room's video instead.
 */
public class PureVideoLiveActivity extends BaseLiveActivity implements View.OnClickListener,
        UpgradeAppHoler.OngradeAppDownloadListener, RTLive.OnVideoListener,
        PublishRecevierAsHolder.OnPublishReceiverAsListener {

    private PureVideoTopHolder mTopHolder;
    private PureVideoChatHolder mChatHolder;
    private PureVideoBottomHolder mBottomHolder;
    private UpgradeAppHoler mUpgradeAppHoler;
    private PublishRecevierAsHolder mPublishRecevierAsHolder;
    private ChatImpl chatImpl;
    private QaSimpleImpl qaSimpleImpl;

    /**
     * The own camera preview; it is taken out of rlLocalVideo in onStop and added back in
     * onResume.
     */
    private GSLocalVideoView mLocalVideoView;
    private RelativeLayout rlLocalVideo;
    /**
     * Receives the room's video; it is given to RTLive in joinInitUI and shown in place of the
     * preview by showGSVideoView.
     */
    private GSVideoView mVideoView;
    private View relVideoDef;
    private View txtVideoDef;
    private View micViewLy;
    private Button btnStartLive;
    /**
     * Created in initView but bound to the preview and the focus indicator only when a touch
     * arrives while the camera is open.
     */
    private ManulFocusManager mFocusManager;

    /**
     * Set from each camera-open result and cleared when the camera permission turns out to be
     * missing; message 8000 reads it to decide whether to show the share dialog at once.
     */
    private boolean isCameraCanOpen;
    /**
     * A share dialog is pending: set by 8000, cleared when the dialog is shown or by 8001, so one
     * 8000 leads to at most one dialog.
     */
    private boolean isNeedShowAsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs, so the window keeps the screen on for the whole life of
        // this room.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void reCreateDatabase() {
        MsgQueue.getIns().initMsgDb(getApplicationContext());
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_pure_video_live;
    }

    /**
     * A landscape room keeps the full window; there is no status-bar strip.
     */
    @Override
    protected void initStatusBar() {
        setFullScreenFlag();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        View relRoot = findViewById(R.id.relRoot);

        mUpgradeAppHoler = new UpgradeAppHoler(relRoot, null);
        // The upgrade holder receives RTLive's upgrade events, and this activity hears its
        // download outcome through ongradeAppFailure and onInstallApk.
        RTLive.getIns().setOnUpgradeListener(mUpgradeAppHoler);
        mUpgradeAppHoler.setOngradeAppDownloadListener(this);

        // Questions are not shown here; the callback only keeps the question module answered.
        qaSimpleImpl = new QaSimpleImpl();
        RTLive.getIns().setQaCallBack(qaSimpleImpl);

        chatImpl = new ChatImpl();
        // The same chatImpl is filled by RTLive and read by the chat and top holders; removeCache
        // releases it.
        RTLive.getIns().setChatCallBack(chatImpl);
        mChatHolder = new PureVideoChatHolder(findViewById(R.id.pure_chat_rl), chatImpl);
        mBottomHolder = new PureVideoBottomHolder(findViewById(R.id.pure_video_bottom_ly), null);

        mLocalVideoView = (GSLocalVideoView) findViewById(R.id.localvideoview);
        // Hardware encoding stays on unless false was saved under this key.
        mLocalVideoView.setHardEncode(GLiveSharePreferences.getIns().getBoolean("is.hard.encode.for.pure.video", true));
        // The capture rotation is worked out for landscape to match this screen's layout.
        mLocalVideoView.setOrientation(GenseeUtils.getVideoCaptureOrientation(Configuration.ORIENTATION_LANDSCAPE));
        mLocalVideoView.setOnCameraInfoListener(new CameraInfoListener());
        mLocalVideoView.setOnCameraPermissionListener(new ILocalVideoView.OnCameraPermissionListener() {
            @Override
            public void onCameraPermission() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The callback may arrive off the UI thread, so the check and the dialog
                        // are posted to it. Setting isCameraCanOpen to false also stops 8000 from
                        // showing the share dialog at once.
                        if (!GenseeUtils.checkPackagePermission(PureVideoLiveActivity.this, "android.permission.CAMERA")) {
                            isCameraCanOpen = false;
                            showCancelErrMsg(getString(R.string.package_no_camera_perssmion), getString(R.string.i_known));
                        }
                    }
                });
            }

            @Override
            public int onCameraPermissionCheck(android.content.Context context, String permission) {
                return 0;
            }
        });
        rlLocalVideo = (RelativeLayout) findViewById(R.id.ly_localVideoView);
        mFocusManager = new ManulFocusManager(false);
        rlLocalVideo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false while the camera is closed leaves the touch unconsumed, so
                // tap-to-focus works only on a live preview.
                if (!RTLive.getIns().isVideoCameraOpen()) {
                    return false;
                }
                // The manager is pointed at the preview and initialized again on each touch before
                // it handles the event.
                mFocusManager.setLocalVideoView(mLocalVideoView);
                mFocusManager.initialize(findViewById(R.id.focus_indicator_layout), rlLocalVideo, PureVideoLiveActivity.this);
                return mFocusManager.onTouch(event);
            }
        });

        mVideoView = (GSVideoView) findViewById(R.id.videoView);
        relVideoDef = findViewById(R.id.relDef);
        txtVideoDef = findViewById(R.id.txtVideoDef);
        micViewLy = findViewById(R.id.mic_view_ly);
        btnStartLive = (Button) findViewById(R.id.gs_btn_start_live);
        btnStartLive.setOnClickListener(this);

        // The top holder gets the room's messages first; what it leaves is handled here.
        mTopHolder = new PureVideoTopHolder(relRoot, chatImpl) {
            @Override
            public void onMessage(int what, Object result, Bundle bundle) {
                if (!PureVideoLiveActivity.this.onMessage(what, result)) {
                    super.onMessage(what, result, bundle);
                }
            }
        };
        mTopHolder.setmChatHolder(mChatHolder);
        mTopHolder.setmPureVideoBottomHolder(mBottomHolder);
        mTopHolder.setLocalVideoView(mLocalVideoView);
        mTopHolder.setMicView((VoiceLineView) findViewById(R.id.voiceLineView));
        mTopHolder.setMicViewLy(micViewLy);
        mTopHolder.setIdcHolder(new PureIdcHolder(findViewById(R.id.ly_idc), null));
        RTLive.getIns().setOnVideoListener(this);
    }

    @Override
    protected void joinInitUI(RTLive rtLive) {
        super.joinInitUI(rtLive);
        // The top holder becomes the target of RTLive's messages, which then reach onMessage here
        // through the override above.
        rtLive.initResource(getApplicationContext(), mTopHolder);
        rtLive.setVideoView(mVideoView);
        // No document is shown in this room.
        rtLive.getRtSdk().setDocCallback(null);
    }

    /**
     * The host publishes: camera and mic come back as last saved (0 means off). Anyone else gets
     * the attendee controls.
     */
    @Override
    protected void onRoomJoinSuccess() {
        // The preview is handed to RTLive for every user, before the host check below.
        RTLive.getIns().setLocalTextureVideoView(mLocalVideoView);
        mBottomHolder.showTime(true);
        if (!RTLive.getIns().isHost()) {
            mTopHolder.changeToAttendeeUI();
            return;
        }
        // Any non-zero saved value counts as on, so 1 and 2 both open the camera.
        boolean isCameraOn = GLiveSharePreferences.getIns().getInt("CAMERA_STATUS") != 0;
        if (isCameraOn) {
            RTLive.getIns().videoOpenCamera();
        } else {
            mTopHolder.showMicLevel();
            // With the camera left off, the loading view is hidden here and the mic level is shown
            // in the video area.
            showLinLoadPbView(false);
        }
        // Selected marks the camera as off, so the icon is selected exactly when the camera was
        // not opened; the mic icon at the selection below follows the same rule.
        mTopHolder.setCameraImageSelect(!isCameraOn);
        boolean isMicOn = GLiveSharePreferences.getIns().getInt("MIC_STATUS") != 0;
        if (isMicOn) {
            RTLive.getIns().audioOpenMic();
        } else {
            mTopHolder.setMicImageSelect(true);
        }
        // The stored logo path is applied again after joining; onVideoLogoDataPng skips it when
        // the room has no video logo or the file does not decode.
        onVideoLogoDataPng(RTSharedPref.getIns().getString("video.logo.data.png", ""));
    }

    /**
     * Returns true when the message is fully handled here; the top holder then leaves it.
     */
    private boolean onMessage(int what, Object obj) {
        // obj's type depends on the code: 1000 and 1008 carry an Integer and 1007 a Byte, and any
        // other type would throw ClassCastException at the cast.
        switch (what) {
            case 1000:
                onRoomJoin((Integer) obj);
                GenseeUtils.autoSendCrashLog(this);
                return true;
            case 1008:
                onRoomLeave((Integer) obj);
                return true;
            case 1009:
                btnStartLive.setVisibility(View.GONE);
                showLinLoadPbView(true);
                return true;
            case 1007:
                // Selected means not publishing: paused shows selected, running does not.
                byte state = (Byte) obj;
                // Any other state, or a paused state for a user who is not the host, leaves the
                // cast icon as it was.
                if (state == State.S_RUNNING.getValue()) {
                    mTopHolder.setCastImageSelect(false);
                } else if (state == State.S_PAUSED.getValue() && RTLive.getIns().isHost()) {
                    mTopHolder.setCastImageSelect(true);
                }
                return true;
            case 2000:
                // 2000 and 2001 switch the placeholder and its text together: 2000 hides both and
                // 2001 shows both.
                showDefView(false);
                showTxtVideoDef(false);
                return true;
            case 2001:
                showDefView(true);
                showTxtVideoDef(true);
                return true;
            case 2002:
                mTopHolder.onCameraClose();
                return true;
            case 2003:
                mTopHolder.onCameraOpen();
                return true;
            case 3000:
                mTopHolder.onAudioOpen();
                return true;
            case 3001:
                mTopHolder.onAudioClose();
                return true;
            case 6005:
                onRoleHostDowngrade();
                return true;
            case 8000:
                mTopHolder.onAsStart();
                // Someone else shares the screen: the dialog waits until the camera has opened.
                isNeedShowAsDialog = true;
                // With the camera already open, the dialog shows now and the flag is cleared;
                // otherwise CameraInfoListener shows it after the camera opens.
                if (isCameraCanOpen) {
                    isNeedShowAsDialog = false;
                    showReceiverAs();
                }
                return true;
            case 8001:
                mTopHolder.onAsEnd();
                // Clearing the flag here also stops a delayed dialog still waiting in
                // CameraInfoListener's runnable.
                isNeedShowAsDialog = false;
                cancelCustomDialog();
                if (mPublishRecevierAsHolder != null) {
                    mPublishRecevierAsHolder.show(false);
                }
                finishEndReceiverAs();
                return true;
            default:
                return false;
        }
    }

    public void showReceiverAs() {
        // The holder is built on the first share and reused for later ones.
        if (mPublishRecevierAsHolder == null) {
            mPublishRecevierAsHolder = new PublishRecevierAsHolder(findViewById(R.id.publish_as_receiver_layout), null);
            mPublishRecevierAsHolder.setOnPublishReceiverAsListener(this);
        }
        // While the dialog shows, its clicks are disabled and the top holder hides its
        // share-sensitive controls; finishEndReceiverAs brings them back.
        mPublishRecevierAsHolder.unEnabelClick();
        mTopHolder.receiverAsStatus(false);
        mPublishRecevierAsHolder.showDialogByAS(getString(R.string.as_other_begin));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gs_btn_start_live) {
            // The host's own video becomes the room's video before the live starts.
            UserInfo self = RTLive.getIns().getSelf();
            if (self != null && self.IsHost()) {
                RTLive.getIns().getRtSdk().videoActive(self.getId(), true, null);
            }
            mTopHolder.startLive();
            btnStartLive.setVisibility(View.GONE);
        }
    }

    /**
     * Attendee video mode: the room's video is shown in place of the own camera.
     */
    public void showGSVideoView() {
        mLocalVideoView.setVisibility(View.GONE);
        mVideoView.setVisibility(View.VISIBLE);
        RTLive.getIns().displayVideo();
    }

    public void showDefView(boolean isShow) {
        relVideoDef.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void showTxtVideoDef(boolean isShow) {
        txtVideoDef.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void clearFocusUI() {
        if (mFocusManager != null) {
            mFocusManager.cancelAutoFocus();
        }
    }

    /**
     * Makes the view fill the video area, e.g. the voice level while the camera is off.
     */
    public void setToMaxSize(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only width and height change, so the view keeps its existing LayoutParams class; the
        // view must already have LayoutParams.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);
    }

    public ChatImpl getChatImpl() {
        return chatImpl;
    }

    /**
     * The camera's state reaches the controls as messages 2002 and 2003.
     */
    @Override
    public void onVideoCameraOpen() {
    }

    /**
     * png is the path of the room logo. It is drawn into the published video only when the room
     * has a video logo.
     */
    @Override
    public void onVideoLogoDataPng(final String png) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check runs on the UI thread, and with no video logo the file is not even
                // decoded.
                if (!RTLive.getIns().isHaveVideoLogo()) {
                    return;
                }
                // All three sizes are pixel values from resources; the logo is square, with
                // logoSize used for both width and height.
                int logoTop = getResources().getDimensionPixelSize(R.dimen.portrait_video_logo_top);
                int logoRight = getResources().getDimensionPixelSize(R.dimen.publish_count_right);
                int logoSize = getResources().getDimensionPixelSize(R.dimen.des_video_logo);
                // decodeFile returns null for a missing or unreadable file, and then nothing is
                // drawn.
                Bitmap bitmap = BitmapFactory.decodeFile(png);
                if (bitmap != null) {
                    // The top holder keeps the bitmap (also for the screen share) and recycles
                    // the one it held before.
                    mTopHolder.setVideoDataPng(bitmap, logoSize, logoSize);
                    // The preview draws the logo at logoTop from the top and logoRight from the
                    // right.
                    mLocalVideoView.setVideoDataPng(bitmap, logoTop, logoRight, logoSize, logoSize);
                }
            }
        });
    }

    /**
     * State 0 offers "start", state 3 "resume"; isShowPB keeps the loading view while the video
     * connects.
     */
    @Override
    public void onAvJoinAndPublishState(final int publishState, final boolean isShow, final boolean isShowPB) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLinLoadPbView(isShowPB);
                btnStartLive.setVisibility(isShow ? View.VISIBLE : View.GONE);
                // Any other publish state keeps the label the button already has.
                if (publishState == 0) {
                    btnStartLive.setText(R.string.start_live);
                } else if (publishState == 3) {
                    btnStartLive.setText(R.string.resume_live);
                }
            }
        });
    }

    private class CameraInfoListener implements ILocalVideoView.OnCameraInfoListener {
        @Override
        public void onCameraOpen(final boolean bOpenSuccess) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each open result overwrites the flag, so a failed open sets it back to
                    // false.
                    isCameraCanOpen = bOpenSuccess;
                    if (isCameraCanOpen) {
                        showHardCodeFirstGuide();
                        if (isNeedShowAsDialog) {
                            // The delay is dialogUntilFinished plus 1000 ms; for example, 2000
                            // gives a dialog 3000 ms later.
                            mTopHolder.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The flag is checked again because 8001 may have cleared it
                                    // during the delay, or an earlier runnable may already have
                                    // shown the dialog.
                                    if (isNeedShowAsDialog) {
                                        isNeedShowAsDialog = false;
                                        showReceiverAs();
                                    }
                                }
                            }, dialogUntilFinished + 1000L);
                        }
                    }
                }
            });
        }

        @Override
        public void onCameraInfo(Camera camera, Camera.CameraInfo cameraInfo, int previewSize) {
        }

        @Override
        public void onPreviewSize(int width, int height) {
        }

        @Override
        public void onManualFocus(boolean bSuccess) {
            // The focus result goes to the manager only when it exists; it is created in initView.
            if (mFocusManager != null) {
                mFocusManager.onManualFocus(bSuccess);
            }
        }
    }

    @Override
    public void onBackPressed() {
        boolean isHost = RTLive.getIns().isHost();
        // A visible exit overlay means leaving is already under way, so back is ignored.
        if (relExit.getVisibility() == View.VISIBLE) {
            return;
        }
        // The host sees end and continue, others see exit and cancel; only the second button
        // releases the room and shows the exit overlay.
        showErrMsg("", getString(isHost ? R.string.end_webcast : R.string.exit_webcast),
                getString(isHost ? R.string.continues : R.string.cancel),
                getResources().getColor(R.color.dialog_btn_text2),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, getString(isHost ? R.string.end : R.string.exit),
                getResources().getColor(R.color.dialog_btn_text1),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Released first, then the overlay is brought in front of the video views.
                        release();
                        relExit.setVisibility(View.VISIBLE);
                        relExit.bringToFront();
                    }
                }, null);
    }

    @Override
    public void onRoleHostDowngrade() {
        // The exit overlay is shown before the base class handles the downgrade.
        relExit.setVisibility(View.VISIBLE);
        super.onRoleHostDowngrade();
    }

    @Override
    protected void onDismissClick(String msg) {
        mTopHolder.showAutoCloseTip(msg, true);
    }

    @Override
    public void onSwitchMobile(int netClass) {
        // The comparison runs before super.onSwitchMobile, so netStatus still holds the earlier
        // value; the tip shows only for 5 and is hidden for any other changed code.
        if (netClass != netStatus) {
            mTopHolder.asFloatNetTip(netClass == 5);
        }
        super.onSwitchMobile(netClass);
    }

    @Override
    public void exit() {
        // Marks the exit as normal so onDestroy does not call exceptionExit.
        nExitStatus = EXIT_NORMAL;
        // The chat cache, the time display and the saved camera and mic state are cleared before
        // the base exit.
        removeCache();
        super.exit();
    }

    private void removeCache() {
        if (chatImpl != null) {
            chatImpl.release();
        }
        // Clears the time display shown after joining; the next statement clears the saved camera
        // and mic state that onRoomJoinSuccess reads.
        mBottomHolder.showTime(false);
        ((GLiveApplication) getApplicationContext()).clearCameraAndMicStatus();
    }

    @Override
    public void ongradeAppFailure() {
        // simpleImpl comes from the base class; its SDK is released when present, RTLive is set
        // idle, and the normal exit follows.
        if (simpleImpl != null) {
            simpleImpl.getRtSdk().release(null);
        }
        RTLive.getIns().setIdleStatus();
        exit();
    }

    @Override
    public void onInstallApk() {
        // Installing the downloaded APK ends the whole process rather than only this screen.
        killProcess();
    }

    /**
     * The camera, mic and switch buttons hidden while receiving a share come back.
     */
    @Override
    public void finishEndReceiverAs() {
        mTopHolder.receiverAsStatus(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pending auto-focus is cancelled when the room leaves the foreground.
        clearFocusUI();
    }

    /**
     * The preview is taken out of its container in the background and put back on return.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Taking the preview out of its container here lets onResume add it back as a fresh child.
        rlLocalVideo.removeView(mLocalVideoView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mLocalVideoView.getParent() == null) {
            // It is added back only when it has no parent, at index 0, so it is drawn behind the
            // other children of rlLocalVideo.
            rlLocalVideo.addView(mLocalVideoView, 0, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the base class, the result also goes to the top holder.
        mTopHolder.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown runs after super.onDestroy: preview, user-count listener, top holder, caches,
        // and the exception exit last.
        mLocalVideoView.release();
        RTLive.getIns().removeOnUserCountChangeListener(mBottomHolder);
        mTopHolder.onDestroy();
        removeCache();
        // exit() sets EXIT_NORMAL, so exceptionExit runs only when the room is destroyed without
        // passing through exit().
        if (nExitStatus == EXIT_EXCEPTION) {
            exceptionExit();
        }
    }
}
