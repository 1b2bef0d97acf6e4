/*
 * Drives the top control bar of the full-screen video live room. initComp finds and wires the
 * bar's buttons and registers this holder with RTLive for network, tip-enable and tip-info
 * callbacks. onClick routes clicks to the RTLive singleton, the hosting PureVideoLiveActivity or
 * sibling holders, while SDK callbacks post changes to the buttons' selected state and visibility.
 * Fields shared across methods hold the hand-raise countdown, the auto-hiding system message and a
 * single-thread executor for microphone level drawing. setIdcHolder, setLocalVideoView,
 * setMicViewLy and setMicView must be called before the views that use them are touched, and
 * onDestroy releases the screen-share holder, the executor and the cached logo bitmap.
 */
package com.gensee.holder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gensee.app.GLiveSharePreferences;
import com.gensee.as.AsEventImpl;
import com.gensee.callback.ITipInfoCallBack;
import com.gensee.core.RTLive;
import com.gensee.entity.PayInfo;
import com.gensee.entity.RewardResult;
import com.gensee.glive.AboutActivity;
import com.gensee.glive.OnActivityResult;
import com.gensee.glive.live.BaseLiveActivity;
import com.gensee.glive.live.PureVideoLiveActivity;
import com.gensee.holder.as.PublishAsHolder;
import com.gensee.holder.bottom.PureVideoBottomHolder;
import com.gensee.holder.chat.PureVideoChatHolder;
import com.gensee.holder.chat.impl.ChatImpl;
import com.gensee.holder.reward.RewardDanmaku;
import com.gensee.holder.reward.TipBoardHolder;
import com.gensee.hongbao.TipInfo;
import com.gensee.room.RTRoom;
import com.gensee.routine.LiveodItem;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;
import com.gensee.util.GenseeToast;
import com.gensee.util.GenseeUtils;
import com.gensee.view.VoiceLineView;
import com.gensee.view.beauty.GSLocalVideoView;
import com.gensee.webcast.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import master.flame.danmaku.controller.IDanmakuView;

/**
 * Implements the RTLive network and tip-enable listeners, the screen-share holder listener, tip
 * info callbacks and activity-result forwarding, so one instance receives all of them once
 * initComp has registered it.
 */
public class PureVideoTopHolder extends BaseHolder implements
        RTLive.OnNetworkReportListener, PublishAsHolder.OnPublishAsHolderListener, RTLive.OnDashangEnableListener,
        ITipInfoCallBack, OnActivityResult {
    private ImageView iv_about_us;
    private ImageView iv_land_report;
    private ImageView iv_switch_camera;
    private ImageView iv_camera_close;
    private ImageView iv_mic_off;
    private ImageView iv_land_more;
    private TextView tv_title;
    private ImageView iv_cast_pause;
    private ImageView iv_cast_as;
    private ImageView iv_network;
    private ImageView iv_land_share;
    private View iv_exit;
    private ImageView iv_switch_beauty;
    private View layout_top_top, layout_top_right;
    private IDanmakuView danmakuView;
    private VoiceLineView voiceLineView;
    private View micViewLy;
    private GSLocalVideoView mLocalVideoView;
    private PureVideoChatHolder mChatHolder;
    private PureVideoBottomHolder mPureVideoBottomHolder;
    private PublishAsHolder mAsHolder;
    private NewShareHolder mShareHolder;
    /**
     * Records whether the switch-camera button was visible when receiverAsStatus(false) hid it, so
     * receiverAsStatus(true) can show it again.
     */
    private boolean bRestoreSwitchCamera;
    private PureIdcHolder mPureIdcHolder;
    private View gs_ly_tip_mount;
    private TextView gs_tv_out_total;
    private TipBoardHolder tipBoardHolder;
    private RewardDanmaku danmaku;

    private View topSysMsgLy;
    private TextView topSysMsgTv;
    private ImageView video_have_close_iv;
    /**
     * Hides the system message bar; showAutoCloseTip schedules it 5000 ms later, and a new message
     * or the close button cancels it first.
     */
    private Runnable topMsgRunnable = new Runnable() {
        @Override
        public void run() {
            topSysMsgLy.setVisibility(View.INVISIBLE);
        }
    };
    private View linHand;
    private View imgHand;
    private TextView txtHandTime;
    /**
     * Created lazily by updateHandTime and reused; it reposts itself once a second while the
     * countdown runs.
     */
    private Runnable handUpdateRunnable;
    /**
     * Seconds left in the hand-raise countdown: message 1004 sets it to 60, each tick decrements
     * it, and message 1005 sets it to 0.
     */
    protected int handCount;
    private ChatImpl chatImpl = null;

    public PureVideoTopHolder(View view, Object init) {
        super(view, init);
        // The init object must be a ChatImpl or null, otherwise this cast throws
        // ClassCastException; tip notifications are added to chat through it.
        chatImpl=(ChatImpl)init;
    }

    public void setmChatHolder(PureVideoChatHolder mChatHolder) {
        this.mChatHolder = mChatHolder;
    }

    public void setmPureVideoBottomHolder(PureVideoBottomHolder mPureVideoBottomHolder) {
        this.mPureVideoBottomHolder = mPureVideoBottomHolder;
    }

    public void setMicView(VoiceLineView voiceLineView) {
        this.voiceLineView = voiceLineView;
    }

    public void setMicViewLy(View micViewLy) {
        this.micViewLy = micViewLy;
    }

    public void setLocalVideoView(GSLocalVideoView mLocalVideoView) {
        this.mLocalVideoView = mLocalVideoView;
    }

    public void setIdcHolder(PureIdcHolder holder) {
        mPureIdcHolder = holder;
    }

    @Override
    protected void initData(Object init) {
    }

    @Override
    protected void initComp(Object init) {
        // The system message bar and its close button, used by showAutoCloseTip and
        // topMsgRunnable.
        topSysMsgLy = findViewById(R.id.video_have_rl);
        video_have_close_iv = (ImageView) topSysMsgLy.findViewById(R.id.video_have_close_iv);
        topSysMsgTv = (TextView) topSysMsgLy.findViewById(R.id.video_have_close_tv);
        video_have_close_iv.setOnClickListener(this);

        // Hand-raise control; imgHand's selected state marks a raised hand and decides which SDK
        // call a click makes.
        linHand = findViewById(R.id.linHand);
        linHand.setOnClickListener(this);
        imgHand = linHand.findViewById(R.id.imgHand);
        txtHandTime = (TextView) linHand.findViewById(R.id.txtHandTime);

        tv_title = (TextView) findViewById(R.id.tv_room_title);
        tv_title.setText(GenseeUtils.getTitle());
        iv_exit = findViewById(R.id.gs_gs_iv_exit);
        iv_exit.setOnClickListener(this);
        layout_top_right = findViewById(R.id.ly_top_right_icons);
        layout_top_top = findViewById(R.id.layout_top_top);

        iv_switch_camera = (ImageView) findViewById(R.id.iv_switch_camera);
        // The switch-camera button gets a listener and becomes visible only on devices with two or
        // more cameras; with one camera it keeps its layout visibility and its clicks never reach
        // onClick.
        int numberOfCameras = Camera.getNumberOfCameras();
        if (numberOfCameras > 1) {
            iv_switch_camera.setVisibility(View.VISIBLE);
            iv_switch_camera.setOnClickListener(this);
        }

        iv_switch_beauty = (ImageView) findViewById(R.id.iv_switch_beauty);
        iv_switch_beauty.setOnClickListener(this);

        iv_camera_close = (ImageView) findViewById(R.id.iv_camera_close);
        iv_camera_close.setOnClickListener(this);
        // The tag picks the branch in onClick: CAST_MODLE opens and closes the local camera, and
        // changeToAttendeeUI may switch it to VIDEO_MODLE, which only shows or hides received
        // video.
        iv_camera_close.setTag(CAST_MODLE);
        iv_mic_off = (ImageView) findViewById(R.id.iv_mic_off);
        iv_mic_off.setOnClickListener(this);
        iv_land_more = (ImageView) findViewById(R.id.iv_land_more);
        iv_land_more.setOnClickListener(this);
        iv_land_more.setTag(R.drawable.ic_land_more);
        iv_cast_pause = (ImageView) findViewById(R.id.iv_cast_pause);
        iv_cast_pause.setOnClickListener(this);
        iv_cast_as = (ImageView) findViewById(R.id.iv_cast_as);
        // The same preference, read with a default of true, is passed to asStart as its last
        // argument when screen sharing starts.
        iv_cast_as.setVisibility(GLiveSharePreferences.getIns().getBoolean(
                "is.hard.encode.for.pure.video", true) ? View.VISIBLE : View.GONE);

        iv_cast_as.setOnClickListener(this);
        // Starts the button in step with whether this client's own screen share is already
        // playing.
        setAsSelectStatus();

        iv_network = (ImageView) findViewById(R.id.iv_network);
        iv_network.setOnClickListener(this);
        RTLive.getIns().setOnNetworkReportListener(this);
        iv_land_share = (ImageView) findViewById(R.id.iv_land_share);
        iv_land_share.setOnClickListener(this);
        iv_about_us = (ImageView) findViewById(R.id.iv_about_us);
        iv_about_us.setOnClickListener(this);

        iv_land_report = (ImageView) findViewById(R.id.iv_land_report);
        iv_land_report.setOnClickListener(this);

        gs_ly_tip_mount = findViewById(R.id.gs_ly_tip_mount);
        RTLive.getIns().setOnDashangEnableListener(this);
        gs_ly_tip_mount.setOnClickListener(this);
        // Visible only if tipping is enabled at this moment; onDashangEnable can show it later but
        // never hides it.
        gs_ly_tip_mount.setVisibility(RTLive.getIns().isDashangEnable() ? View.VISIBLE : View.GONE);
        gs_tv_out_total = (TextView) findViewById(R.id.gs_tv_out_total);
        RTLive.getIns().setOnDashangEnableListener(this);
        this.danmakuView=(IDanmakuView)findViewById(R.id.gs_danmukuView);
        // The tip board and the reward danmaku share one danmaku view, which the tip button hides
        // when the board opens.
        tipBoardHolder = new TipBoardHolder(findViewById(R.id.gs_tipboard_view), danmakuView);
        danmaku = new RewardDanmaku(getContext(), danmakuView);
        RTLive.getIns().getRtSdk().setTipInfoCallback(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gs_ly_tip_mount: {
                // Opening the tip board hides the danmaku view so bullets are not drawn over it.
                tipBoardHolder.show(true);
                danmakuView.setVisibility(View.GONE);
            }
            break;
            case R.id.gs_gs_iv_exit: {
                ((Activity) getContext()).onBackPressed();
            }
            break;
            case R.id.iv_mic_off: {
                // Selected means the mic is off, since onAudioClose sets it. A host reopens the
                // mic and clears the state; a non-host only gets the button shown again and the
                // mic stays closed.
                if (v.isSelected()) {
                    if (RTLive.getIns().isHost()) {
                        RTLive.getIns().audioOpenMic();
                        setMicImageSelect(!v.isSelected());
                    } else {
                        iv_mic_off.setVisibility(View.VISIBLE);
                    }

                } else {
                    // Turning the mic off also hides the button for non-hosts, so they cannot
                    // reopen it from this button.
                    RTLive.getIns().audioCloseMic();
                    setMicImageSelect(!v.isSelected());
                    if (!RTLive.getIns().isHost()) {
                        iv_mic_off.setVisibility(View.GONE);
                    }
                }

                // Keeps the screen-share holder's mic indicator matching this button.
                if (mAsHolder != null) {
                    mAsHolder.setSelectedMic(iv_mic_off.isSelected());
                }
            }
            break;
            case R.id.iv_camera_close: {
                // Selected means video is off; the tag (CAST_MODLE or VIDEO_MODLE) decides whether
                // the local camera or only the received video view is switched.
                int tag = (int) v.getTag();
                if (v.isSelected()) {
                    // Switch camera is restored only for a host on a device with more than one
                    // camera.
                    if (RTLive.getIns().isHost() && Camera.getNumberOfCameras() > 1) {
                        iv_switch_camera.setVisibility(View.VISIBLE);
                    }
                    if (tag == CAST_MODLE) {
                        // In VIDEO_MODLE the received video view is shown again, with the default
                        // placeholder and text shown only while RTLive reports that video has not
                        // started.
                        RTLive.getIns().videoOpenCamera();
                    } else {
                        ((PureVideoLiveActivity) getContext()).showGSVideoView();
                        ((PureVideoLiveActivity) getContext()).showDefView(!RTLive.getIns().isVideoStart());
                        ((PureVideoLiveActivity) getContext()).showTxtVideoDef(!RTLive.getIns().isVideoStart());
                    }

                    setCameraImageSelect(!v.isSelected());
                } else {
                    // Turning video off always hides switch camera; in CAST_MODLE the camera is
                    // closed and the mic level view replaces it, otherwise only the default
                    // placeholder is shown.
                    iv_switch_camera.setVisibility(View.GONE);

                    ((PureVideoLiveActivity) getContext()).clearFocusUI();
                    if (tag == CAST_MODLE) {
                        RTLive.getIns().videoCloseCamera();
                        showMicLevel();

                    } else {
                        ((PureVideoLiveActivity) getContext()).showDefView(true);
                    }
                    setCameraImageSelect(!v.isSelected());
                }
            }
            break;
            case R.id.iv_cast_pause: {
                // When the live session is neither started nor paused, a warning toast is shown,
                // the right icons collapse and the method returns without toggling the button.
                if (!RTLive.getIns().isLiveStart() && !RTLive.getIns().isLivePause()) {
                    GenseeToast.showToast(getContext(), getString(R.string.live_not_start), true, R.drawable.warming_bg, 0);
                    setTopRightIcosVisibility(false);
                    return;
                }

                // Selected means not running: a paused session is resumed, otherwise a new one is
                // started; unselected pauses it.
                if (v.isSelected()) {
                    if (RTLive.getIns().isLivePause()) {
                        resumeLive();
                    } else {
                        startLive();
                    }
                } else {
                    pauseLive();
                }
                // The selection flips only after a start, resume or pause call was made;
                // setCastImageSelect can also set it from outside.
                v.setSelected(!v.isSelected());
            }
            break;
            case R.id.iv_cast_as: {
                // start or stop publishing the screen
                DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

                // The screen-share holder is created once on first click, seeded with the current
                // mic state and, if a logo bitmap is cached, with that bitmap as a square whose
                // side is the des_video_logo dimension.
                if (mAsHolder == null) {
                    mAsHolder = new PublishAsHolder();
                    mAsHolder.setOnPublishAsHolderListener(this);
                    mAsHolder.setSelectedMic(RTLive.getIns().isMicNotOpened());

                    if (mVideoDataPng != null) {
                        int h = getContext().getResources().getDimensionPixelSize(R.dimen.des_video_logo);
                        mAsHolder.setVideoDataPng(mVideoDataPng, h, h);
                    }
                }

                AsEventImpl asEvent = (AsEventImpl) RTRoom.getIns().getAsEvent();
                // Share size is the screen size less two dimensions: width minus
                // as_portrait_bottom and height minus as_portrait_left, so a 1080 px wide screen
                // with a 100 px dimension gives 980.
                if (!asEvent.isSelfAsPlaying()) {
                    mAsHolder.asStart((BaseLiveActivity) getContext(), displayMetrics.widthPixels - getContext().getResources().getDimensionPixelSize(R.dimen.as_portrait_bottom), displayMetrics.heightPixels - getContext().getResources().getDimensionPixelSize(R.dimen.as_portrait_left), GLiveSharePreferences.getIns().getBoolean("is.hard.encode.for.pure.video", true));

                } else {
                    // Clicking while this client's own share is playing stops it instead of
                    // starting another one.
                    mAsHolder.asStopItemMore();
                }
            }

            break;
            case R.id.iv_network: {
                // Needs setIdcHolder to have been called first.
                mPureIdcHolder.selectIdc();
            }
            break;
            case R.id.iv_land_share: {
                if (mShareHolder == null) {
                    // Created on first use and reused, so later clicks only show it again.
                    mShareHolder = new PureNewShareHolder(findViewById(R.id.pure_share_rl), null);
                }
                mShareHolder.show(true);

            }
            break;
            case R.id.iv_land_more: {
                boolean bSelected = !v.isSelected();

                // Toggles the expanded right icon group; see setTopRightIcosVisibility.
                setTopRightIcosVisibility(bSelected);
            }
            break;
            case R.id.iv_land_report: {
                GenseeUtils.selfSendLog(getContext());

            }
            break;
            case R.id.iv_about_us: {
                Intent intent = new Intent(getContext(), AboutActivity.class);
                intent.putExtra("isPortrait", false);
                getContext().startActivity(intent);
            }
            break;
            case R.id.iv_switch_camera: {
                // Needs setLocalVideoView to have been called first.
                mLocalVideoView.doCameraSwitch();
                ((PureVideoLiveActivity) getContext()).clearFocusUI();
            }
            break;

            case R.id.video_have_close_iv:
                // Cancelling the pending hide stops topMsgRunnable from firing after a later
                // message is shown.
                topSysMsgLy.setVisibility(View.INVISIBLE);
                removeCallbacks(topMsgRunnable);
                break;
            case R.id.linHand: {
                // A raised hand is lowered; otherwise the hand is raised with empty text. The
                // countdown itself is driven by messages 1004 and 1005.
                if (imgHand.isSelected()) {
                    RTLive.getIns().getRtSdk().roomHanddown(false, null);
                } else {
                    RTLive.getIns().getRtSdk().roomHandup("", null);
                }
                break;
            }
            case R.id.iv_switch_beauty:
                // The selection flips first and switchBeauty gets its inverse, so selected means
                // beauty off: starting unselected, one click gives selected true and
                // switchBeauty(false).
                iv_switch_beauty.setSelected(!iv_switch_beauty.isSelected());
                mLocalVideoView.switchBeauty(!iv_switch_beauty.isSelected());
                break;
            case R.id.txtShareCopy: {
                // These share ids are not wired in initComp, so these cases run only when another
                // view passes this holder as its click listener.
                GenseeUtils.shareCopy(getContext());
                GenseeToast.showToast(getContext(), getString(R.string.share_copied));
                break;
            }
            case R.id.txtShareFriend: {
                GenseeUtils.shareWXFriend(getContext());
                break;
            }
            case R.id.txtShareSinaWB: {
                GenseeUtils.shareSinaWeiboByActivity(getContext(), this);
                break;
            }
            case R.id.txtShareQQ: {
                GenseeUtils.shareQQ(getContext());
                break;
            }
            case R.id.txtShareWX: {
                GenseeUtils.shareWX(getContext());
                break;
            }
            default:
                break;
        }

    }

    /**
     * Selected while this client's own screen share is playing, read from the room's AsEventImpl.
     */
    private void setAsSelectStatus() {
        AsEventImpl asEvent = (AsEventImpl) RTRoom.getIns().getAsEvent();
        iv_cast_as.setSelected(asEvent.isSelfAsPlaying());
    }

    public void onAsStart() {
        setAsSelectStatus();
    }

    public void onAsEnd() {
        setAsSelectStatus();
    }

    private Bitmap mVideoDataPng;

    /**
     * Any previously cached bitmap is recycled before the new one is stored, so this holder owns
     * the bitmap it keeps; it is also forwarded when the screen-share holder exists.
     */
    public void setVideoDataPng(Bitmap dataPng, int w, int h) {
        if (mVideoDataPng != null) {
            mVideoDataPng.recycle();
            mVideoDataPng = null;
        }

        mVideoDataPng = dataPng;
        if (mAsHolder != null) {
            mAsHolder.setVideoDataPng(dataPng, w, h);
        }
    }

    /**
     * While a LiveodItem plays, the mic is closed and its button hidden; onLODEnd reopens the mic
     * and shows the button again.
     */
    public void onLODStart() {
        iv_mic_off.setVisibility(View.GONE);
        RTLive.getIns().audioCloseMic();
    }

    public void onLODEnd() {
        iv_mic_off.setVisibility(View.VISIBLE);
        RTLive.getIns().audioOpenMic();
    }

    /**
     * Values stored in iv_camera_close's tag to choose the branch in onClick.
     */
    protected static final int VIDEO_MODLE = 1;
    protected static final int CAST_MODLE = 2;

    /**
     * true expands the right icon group and hides the top row, false does the reverse; the more
     * button's selection mirrors the expanded state.
     */
    public void setTopRightIcosVisibility(boolean bVisibility) {
        iv_land_more.setSelected(bVisibility);
        layout_top_top.setVisibility(bVisibility ? View.GONE : View.VISIBLE);
        layout_top_right.setVisibility(bVisibility ? View.VISIBLE : View.GONE);
    }

    /**
     * The time text is always updated. The background switches only when the timer first becomes
     * visible, so per-second ticks don't reset it; hiding restores the gray background and clears
     * the raised state.
     */
    public void updateHand(String time, boolean show) {
        txtHandTime.setText(time);
        if (show) {
            imgHand.setSelected(true);
            if (txtHandTime.getVisibility() != View.VISIBLE) {
                txtHandTime.setVisibility(View.VISIBLE);
                linHand.setBackgroundResource(R.drawable.icon_hand_bg);
            }
        } else {
            txtHandTime.setVisibility(View.GONE);
            linHand.setBackgroundResource(R.drawable.cycle_gray_bg);
            imgHand.setSelected(false);
        }
    }

    /**
     * Camera open clears the selected state and replaces the mic level view with local video
     * through closeMicLevel.
     */
    public void onCameraOpen() {
        post(new Runnable() {
            @Override
            public void run() {
                iv_camera_close.setSelected(false);
                closeMicLevel();
            }
        });
    }

    public void onCameraClose() {
        post(new Runnable() {
            @Override
            public void run() {
                iv_camera_close.setSelected(true);
            }
        });
    }

    /**
     * Audio callbacks post their changes; selected is the mic-off look.
     */
    public void onAudioOpen() {
        post(new Runnable() {
            @Override
            public void run() {
                iv_mic_off.setSelected(false);

            }
        });
    }

    public void onAudioClose() {
        post(new Runnable() {
            @Override
            public void run() {
                iv_mic_off.setSelected(true);

            }
        });
    }

    public void setCameraImageSelect(boolean selected) {
        iv_camera_close.setSelected(selected);
    }

    public void setMicImageSelect(boolean selected) {
        iv_mic_off.setSelected(selected);
    }

    /**
     * Only the host can start; publish and record are both set to the running state.
     */
    public void startLive() {//开始直播
        UserInfo selfInfo = RTLive.getIns().getSelf();
        if (null != selfInfo) {
            if (selfInfo.IsHost()) {
                RTLive.getIns().roomPublish(State.S_RUNNING.getValue());
                RTLive.getIns().roomRecord(State.S_RUNNING.getValue());
            }
        }
    }

    public void resumeLive() {
        UserInfo selfInfo = RTLive.getIns().getSelf();
        if (null != selfInfo) {
            if (selfInfo.IsHost()) {
                RTLive.getIns().roomPublish(State.S_RUNNING.getValue());
                RTLive.getIns().roomRecord(State.S_RUNNING.getValue());
            }
        }
    }

    /**
     * The host sets both publish and record to the paused state, which startLive and resumeLive
     * set back to running.
     */
    private void pauseLive() {//暂停直播
        UserInfo selfInfo = RTLive.getIns().getSelf();
        if (selfInfo.IsHost()) {
            RTLive.getIns().roomPublish(State.S_PAUSED.getValue());
            RTLive.getIns().roomRecord(State.S_PAUSED.getValue());
        }

    }

    /**
     * Dispatches SDK messages by code; unknown codes are ignored.
     */
    @Override
    public void onMessage(int what, final Object result, Bundle bundle) {
        switch (what) {
            case 1004:
                // hand up: start the countdown
                handCount = 60;
                // Removing any pending tick first keeps a repeated message from running two
                // countdowns at once.
                removeCallbacks(handUpdateRunnable);
                // The first tick runs at once and shows 60, then one tick per second counts down;
                // the tick that shows 0 lowers the hand, about 60 seconds after the start.
                updateHandTime(0);
                break;
            case 1005: {
                // Stops the countdown and hides the timer without calling the SDK.
                removeCallbacks(handUpdateRunnable);
                handCount = 0;
                updateHand("", false);
                break;
            }
            case 1006: {
                // The title arrives as a String in result and is set on the UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        tv_title.setText((String) result);
                    }
                });
                break;
            }
            case 3002: {
                // result is an Integer audio level for the mic level view.
                showAudioLevel((Integer) result);
                break;
            }
            case 7000:
                // result is a LiveodItem, and its playback is stopped by id.
                RTLive.getIns().getRtSdk().lodStop(((LiveodItem) result).getId(), null);
                break;

            default:
                break;
        }
    }

    /**
     * Collapses the right icons, cancels any pending hide and shows the text. With bClose the bar
     * hides itself after 5000 ms and shows its close button; without it the close button is gone
     * and the bar stays until another call hides it.
     */
    public void showAutoCloseTip(final String msgString, final boolean bClose) {
        post(new Runnable() {
            @Override
            public void run() {
                setTopRightIcosVisibility(false);
                removeCallbacks(topMsgRunnable);
                topSysMsgTv.setText(msgString);
                topSysMsgLy.setVisibility(View.VISIBLE);
                if (bClose) {
                    postDelayed(topMsgRunnable, 5000);
                }

                video_have_close_iv.setVisibility(bClose ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * The runnable is built only once; a delay of 0 runs the first tick as soon as the posted
     * queue reaches it.
     */
    private void updateHandTime(long delay) {
        if (handUpdateRunnable == null)
            handUpdateRunnable = new Runnable() {
                @Override
                public void run() {
                    updateHand(String.valueOf(handCount), true);
                    if (handCount > 0) {
                        handCount--;
                        postDelayed(this, 1000);
                    } else {
                        RTLive.getIns().getRtSdk().roomHanddown(false, null);
                    }
                }
            };
        postDelayed(handUpdateRunnable, delay);
    }// end updateHandTime

    public void setCastImageSelect(boolean selected) {
        iv_cast_pause.setSelected(selected);
    }

    /**
     * Nothing is drawn while the mic layout is gone. A single MyRunnable is created once and
     * resubmitted, only while the executor exists and is not shut down, and it draws only while
     * the camera is closed.
     */
    private void showAudioLevel(final int intTmp) {
        if (micViewLy.getVisibility() == View.GONE) {
            return;
        }

        if (micVlolumeRun == null) {
            micVlolumeRun = new MyRunnable() {
                @Override
                public void run() {
                    if (!RTLive.getIns().isVideoCameraOpen()) {
                        voiceLineView.setVolume(intTmp);
                    }
                }
            };
        }
        micVlolumeRun.intTmp = intTmp;
        if (threadPool != null && !threadPool.isShutdown()) {
            threadPool.submit(micVlolumeRun);
        }
    }

    /**
     * shutdownNow drops queued level updates, and clearing the field lets showMicLevel create a
     * fresh executor. The posted step hides the mic view and shows local video again if the camera
     * is open.
     */
    public void closeMicLevel() {
        if (threadPool != null && !threadPool.isShutdown()) {
            threadPool.shutdownNow();
            threadPool = null;
        }

        post(new Runnable() {
            @Override
            public void run() {
                micViewLy.setVisibility(View.GONE);
                if (RTLive.getIns().isVideoCameraOpen() && mLocalVideoView.getVisibility() != View.VISIBLE) {
                    mLocalVideoView.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * A shut-down executor cannot accept tasks, so a new single-thread executor replaces it; the
     * mic layout is then shown enlarged in place of local video.
     */
    public void showMicLevel() {
        if (threadPool == null || threadPool.isShutdown()) {
            threadPool = Executors.newSingleThreadExecutor();
        }

        post(new Runnable() {
            @Override
            public void run() {
                micViewLy.setVisibility(View.VISIBLE);
                mLocalVideoView.setVisibility(View.GONE);
                ((PureVideoLiveActivity) getContext()).setToMaxSize(micViewLy);
            }
        });

    }

    /**
     * Attendees cannot pause the session or use the mic button but can raise a hand; with their
     * camera closed, the camera button switches to VIDEO_MODLE so it only shows or hides received
     * video.
     */
    public void changeToAttendeeUI() {
        post(new Runnable() {

            @Override
            public void run() {
                iv_cast_pause.setVisibility(View.GONE);
                if (!RTLive.getIns().isVideoCameraOpen()) {
                    iv_camera_close.setTag(VIDEO_MODLE);
                    iv_camera_close.setImageResource(R.drawable.selector_video_option);
                    iv_camera_close.setSelected(false);
                }
                linHand.setVisibility(View.VISIBLE);
                iv_mic_off.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onNetworkReport(final byte bResult) {
        post(new Runnable() {
            @Override
            public void run() {
                // selected (the "off" look of the room's buttons): the server reports a poor network
                iv_network.setSelected(bResult != 0);
            }
        });
    }

    @Override
    public void onAsMicOperation(boolean bOn) {
        setMicImageSelect(bOn);
    }

    /**
     * Releases the screen-share holder, stops the mic level executor and recycles the cached logo
     * bitmap.
     */
    public void onDestroy() {
        if (mAsHolder != null) {
            mAsHolder.asDestroy();
        }

        if (threadPool != null) {
            threadPool.shutdownNow();
            threadPool = null;
        }

        if (mVideoDataPng != null) {
            mVideoDataPng.recycle();
            mVideoDataPng = null;
        }
    }

    public void asFloatNetTip(boolean isShow) {
        if (mAsHolder != null) {
            mAsHolder.asFloatNetTip(isShow);
        }
    }

    /**
     * The camera and mic buttons follow isReceive, and switch camera is hidden while isReceive is
     * false and shown again afterwards only if it had been visible.
     */
    public void receiverAsStatus(boolean isReceive) {
        iv_camera_close.setVisibility(isReceive ? View.VISIBLE : View.GONE);
        iv_mic_off.setVisibility(isReceive ? View.VISIBLE : View.GONE);
        if (isReceive && bRestoreSwitchCamera) {
            iv_switch_camera.setVisibility(View.VISIBLE);
            bRestoreSwitchCamera = false;
        }

        if (!isReceive) {
            // Saving only when nothing is saved keeps a second false call, which sees the button
            // already gone, from overwriting a saved true with false.
            if (!bRestoreSwitchCamera) {
                bRestoreSwitchCamera = iv_switch_camera.getVisibility() == View.VISIBLE ? true : false;
            }

            iv_switch_camera.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach the screen-share holder only once it has been created by a share click.
        if (mAsHolder != null) {
            mAsHolder.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Carries an int level field alongside Runnable for the mic level task.
     */
    abstract class MyRunnable implements Runnable {
        protected int intTmp;
    }

    /**
     * Null until showMicLevel creates it; closeMicLevel and onDestroy shut it down and clear it.
     */
    private ExecutorService threadPool;
    private MyRunnable micVlolumeRun;

    @Override
    public void onDashangEnable(final boolean bEnable) {
        post(new Runnable() {
            @Override
            public void run() {
                // Only shows the tip button; a false value leaves it as it is.
                if (bEnable && gs_ly_tip_mount != null)
                    gs_ly_tip_mount.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void onDashangAlipay(boolean flag) {

    }

    @Override
    public void onTipQueryTotalAmount(int i, final int total) {
        // The total is formatted off the view, then set on the UI thread; the tip board receives
        // the raw total.
        final String text = GenseeUtils.getRMBText(total);
        post(new Runnable() {
            @Override
            public void run() {
                gs_tv_out_total.setText(text);
            }
        });
        if (tipBoardHolder != null) {
            tipBoardHolder.onTipQueryTotalAmount(total);
        }
    }

    @Override
    public void onTipQueryTopList(int i, TipInfo[] tipInfos) {
        if (tipBoardHolder != null) {
            tipBoardHolder.onTipQueryTopList(tipInfos);
        }
    }

    @Override
    public void onTipNotify(final RewardResult rewardResult, final int total) {
        final String text = GenseeUtils.getRMBText(total);
        post(new Runnable() {
            @Override
            public void run() {
                gs_tv_out_total.setText(text);
            }
        });
        if (tipBoardHolder != null) {
            // Bullets are added only when the tip board exists, and a chat line with the tipper's
            // name and the localized tip suffix goes to chatImpl when it is set.
            addTipDanma(rewardResult.getName(), rewardResult.getTotal());
        }
        if(chatImpl!=null) {
            String msg=rewardResult.getName()+" "+getString(R.string.gs_tip_tiped);
            chatImpl.addTipMessage(msg, rewardResult.getUserId());
        }
    }

    public void addTipDanma(final String name, final long total) {
        if (danmaku != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    // The name is shortened with formatText and a limit of 12, and the bullet
                    // level comes from the total amount.
                    String text = GenseeUtils.formatText(name, 12);
                    danmaku.addRewardDanmaku(RewardDanmaku.getLevelByTotalReword(total), text + " " + getString(R.string.gs_tip_tiped));
                }
            });
        }
    }
    @Override
    public void onGotoPay(PayInfo payInfo) {

    }
}
