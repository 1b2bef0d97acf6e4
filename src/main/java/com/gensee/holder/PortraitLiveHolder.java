/*
 * Runs the portrait broadcaster screen: it wires the local camera preview, the control buttons and
 * several RTLive and SDK listeners together, and turns their callbacks into view state. Clicks
 * arrive in onClick, which toggles camera, mic, flash, publishing, screen sharing and the second
 * button page. SDK events such as camera open or close, publish state, user count and tips update
 * the same views, mostly through post. Both paths share the selected state of the camera, mic and
 * cast buttons, where selected means off or paused. initComp sets every field the other methods
 * use, and the onPause, onStop, onResume and onDestroy methods release and restore the preview and
 * its workers.
 */
package com.gensee.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.app.GLiveSharePreferences;
import com.gensee.as.AsEventImpl;
import com.gensee.callback.ITipInfoCallBack;
import com.gensee.common.RTSharedPref;
import com.gensee.core.RTLive;
import com.gensee.entity.PayInfo;
import com.gensee.entity.RewardResult;
import com.gensee.glive.OnActivityResult;
import com.gensee.glive.live.PortraitLiveActivity;
import com.gensee.holder.as.PublishAsHolder;
import com.gensee.holder.chat.PortraitChatHolder;
import com.gensee.holder.chat.impl.ChatImpl;
import com.gensee.holder.reward.RewardDanmaku;
import com.gensee.holder.reward.TipBoardHolder;
import com.gensee.hongbao.TipInfo;
import com.gensee.room.RTRoom;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.util.GenseeToast;
import com.gensee.util.GenseeUtils;
import com.gensee.util.ManulFocusManager;
import com.gensee.utils.GenseeLog;
import com.gensee.view.CustomInputDialog;
import com.gensee.view.ILocalVideoView;
import com.gensee.view.VoiceLineView;
import com.gensee.view.beauty.GSLocalVideoView;
import com.gensee.webcast.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import master.flame.danmaku.controller.IDanmakuView;

public class PortraitLiveHolder extends BaseHolder implements RTLive.OnUserCountChangeListener,
        ILocalVideoView.OnCameraPermissionListener, PublishAsHolder.OnPublishAsHolderListener,
        RTLive.OnVideoListener, RTLive.OnDashangEnableListener, ITipInfoCallBack, OnActivityResult {
    private static final String TAG="PortraitLiveHolder";
    private View iv_flash;
    private View iv_camera;
    private View iv_mic;
    private View iv_share;
    private View iv_share_2;
    private View iv_exit;
    private View iv_cast;
    private View iv_beauty;
    private View iv_change_line;
    private View iv_chat;
    private View iv_start_as;
    private View iv_report_bug;
    private View iv_more;
    private View iv_switch;
    /* init layout livestart camera mic */
    private Button btn_start_live;
    private GSLocalVideoView localVideoView;
    /* init layout livename titleview */
    private View view_no_video_bg;
    private TextView tv_room_title;
    private TextView tv_room_users;
    private TextView tvAs;
    private TextView live_started_time;
    private TextView tv_flash;
    private TextView tv_cast;
    private TextView gs_tv_out_total;
    private View ly_btns_first_page;
    private View ly_start_as;
    private View ly_btns_second_page;
    private View ly_btns_second_blank;
    private View gs_ly_tip_mount;
    private LinearLayout localvideoview_rl;

    /* init layout micview */
    private View micViewLy;
    private TipBoardHolder tipBoardHolder;
    private RewardDanmaku danmaku;
    private VoiceLineView voiceLineView;
    private IDanmakuView danmakuView;
    private PublishAsHolder mAsHolder;
    /**
     * Shows the line (IDC) selection UI; it is created with null data and opened from the
     * change-line button.
     */
    private PortraitIdcHolder idcHolder;
    private NewShareHolder newShareHolder;
    /**
     * The chat holder itself, since initComp assigns mChatHolder here; the elapsed-time poller and
     * the deferred screen-share dialog are scheduled on it.
     */
    private Handler mHandler;
    /**
     * Set when screen sharing hides the switch-camera button while it was visible, so
     * receiverAsStatus can show it again afterwards.
     */
    private boolean bRestoreSwitchCamera;
    private ManulFocusManager mFocusManager;
    private View mFocusIndicatorLayout;
    /**
     * The current one-second polling task from showTime; it is kept so a later call can cancel it
     * before scheduling a new one.
     */
    private Runnable showTimeRunnable;

    private ChatImpl chatImpl;
    /**
     * Single-thread executor for mic level updates. It exists only between showMicLevel and
     * closeMicLevel or onDestroy; while it is null, audio levels are dropped.
     */
    private ExecutorService threadPool;
    /**
     * One reusable task whose intTmp is overwritten before each submit, so only the latest level
     * matters.
     */
    private MyRunnable micVlolumeRun;
    protected PortraitChatHolder mChatHolder;
    private CustomInputDialog inputDialog;
    /**
     * Set when screen sharing starts before the camera has opened; the share dialog is then shown
     * once the camera reports success.
     */
    private boolean isNeedShowAsDialog;
    /**
     * Result of the last camera open, cleared again when the camera permission check fails.
     */
    private boolean isCameraCanOpen;

    private CountDownTimer backgroudCount;

    private boolean isAppBackgroud;

    private boolean isFirstOpen = true;

    public PortraitLiveHolder(View rootView, Object data) {
        super(rootView, data);

    }

    @Override
    protected void initComp(Object data) {
        // The same ChatImpl is handed to the activity, to RTLive as chat callback and to the chat
        // holder, so all three see one message source.
        chatImpl = new ChatImpl();
        ((PortraitLiveActivity) getContext()).setChatImpl(chatImpl);
        RTLive.getIns().setChatCallBack(chatImpl);
        mChatHolder = new PortraitChatHolder(rootView, chatImpl);
        ((PortraitLiveActivity) getContext()).setPortraitChatHolder(mChatHolder);

        mHandler = mChatHolder;
        /* start live */
        btn_start_live = (Button) findViewById(R.id.gs_btn_start_live);
        btn_start_live.setOnClickListener(this);

        RTLive.getIns().setOnVideoListener(this);
        localVideoView = (GSLocalVideoView) findViewById(R.id.localvideoview);

        // The hard-encode preference is read again with the same key and default in
        // changeLayoutByIsHardEncode and when screen sharing starts; all three must stay in step.
        localVideoView.setHardEncode(GLiveSharePreferences.getIns().getBoolean("is.hard.encode.for.pure.video",true));
        localVideoView.setOrientation(11);
        mFocusManager = new ManulFocusManager(false);
        localVideoView.setOnCameraInfoListener(new MyCameraInfoListener());

        localVideoView.setOnCameraPermissionListener(this);
        localvideoview_rl = (LinearLayout) findViewById(R.id.ly_localVideoView);
        // Touches on both the preview container and the chat list feed manual focus;
        // focusManerOnTouch returns false while the camera is closed, so the touch is not
        // consumed.
        localvideoview_rl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return focusManerOnTouch(event);
            }
        });
        findViewById(R.id.chat_lv).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return focusManerOnTouch(event);
            }
        });

        view_no_video_bg = findViewById(R.id.view_no_video_bg);
        tv_room_title = (TextView) findViewById(R.id.tv_room_title);

        RTLive.getIns().addOnUserCountChangeListener(this);
        tv_room_users = (TextView) this.findViewById(R.id.tv_room_users);
        live_started_time = (TextView) findViewById(R.id.live_started_time);
        iv_exit = findViewById(R.id.gs_gs_iv_exit);
        iv_exit.setOnClickListener(this);
        // Starts the once-per-second elapsed-time poller right away, before the room may have
        // started.
        showTime(true);

        gs_ly_tip_mount = findViewById(R.id.gs_ly_tip_mount);
        RTLive.getIns().setOnDashangEnableListener(this);
        gs_ly_tip_mount.setOnClickListener(this);

        // Tip mount starts visible only if rewards are already enabled; onDashangEnable can show
        // it later but never hides it.
        gs_ly_tip_mount.setVisibility(RTLive.getIns().isDashangEnable() ? View.VISIBLE : View.GONE);
        gs_tv_out_total = (TextView) findViewById(R.id.gs_tv_out_total);
        RTLive.getIns().setOnDashangEnableListener(this);
        danmakuView = (IDanmakuView) findViewById(R.id.gs_danmukuView);
        tipBoardHolder = new TipBoardHolder(findViewById(R.id.gs_tipboard_view), danmakuView);

        danmaku = new RewardDanmaku(getContext(), danmakuView);
        RTLive.getIns().getRtSdk().setTipInfoCallback(this);

        iv_beauty = findViewById(R.id.iv_beauty);
        iv_beauty.setOnClickListener(this);
        iv_switch = findViewById(R.id.iv_switch);
        // The switch button is shown and made clickable only on devices with more than one camera;
        // showCameraSwitchBtn applies the same test.
        if (Camera.getNumberOfCameras() > 1) {
            iv_switch.setVisibility(View.VISIBLE);
            iv_switch.setOnClickListener(this);
        }
        iv_camera = findViewById(R.id.iv_camera);
        iv_camera.setOnClickListener(this);
        iv_mic = findViewById(R.id.iv_mic);
        iv_mic.setOnClickListener(this);
        iv_chat = findViewById(R.id.iv_chat);
        iv_chat.setOnClickListener(this);
        iv_more = findViewById(R.id.iv_more);
        iv_more.setOnClickListener(this);
        ly_btns_first_page = findViewById(R.id.ly_btns_first_page);
        ly_btns_second_page = findViewById(R.id.ly_btns_second_page);

        iv_cast = findViewById(R.id.iv_cast);
        iv_cast.setOnClickListener(this);
        tv_cast = (TextView) findViewById(R.id.tv_cast);

        iv_start_as = findViewById(R.id.iv_start_as);
        iv_start_as.setOnClickListener(this);
        tvAs = (TextView) findViewById(R.id.tv_as);

        // Must follow the lookup of the share and AS views in the layout, since it may hide the AS
        // entry and swap the share button.
        changeLayoutByIsHardEncode();

        iv_flash = findViewById(R.id.iv_flash);
        iv_flash.setOnClickListener(this);
        tv_flash = (TextView) findViewById(R.id.tv_flash);
        // Flash stays disabled until the camera callback reports whether the device supports it.
        setFlashImageEnable(false);

        iv_change_line = findViewById(R.id.iv_change_line);
        iv_change_line.setOnClickListener(this);
        iv_report_bug = findViewById(R.id.iv_report_bug);
        iv_report_bug.setOnClickListener(this);
        iv_share = findViewById(R.id.iv_share);
        iv_share.setOnClickListener(this);
        ly_btns_second_blank = findViewById(R.id.ly_btns_second_blank);
        ly_btns_second_blank.setOnClickListener(this);

        idcHolder = new PortraitIdcHolder(findViewById(R.id.ly_idc), null);

        voiceLineView = (VoiceLineView) findViewById(R.id.voiceLineView);
        micViewLy = findViewById(R.id.mic_view_ly);
        
    }

    /**
     * Re-initialises the focus manager on every touch with the current preview and indicator, then
     * lets it handle the event; with the camera closed nothing is focused and false is returned.
     */
    private boolean focusManerOnTouch(MotionEvent event) {
        if (!RTLive.getIns().isVideoCameraOpen()) {
            return false;
        }
        mFocusManager.setLocalVideoView(localVideoView);
        mFocusIndicatorLayout = findViewById(R.id.focus_indicator_layout);
        mFocusManager.initialize(mFocusIndicatorLayout, localvideoview_rl, (Activity) getContext());
        return mFocusManager.onTouch(event);
    }

    /**
     * When hard encoding is off, the screen-share entry is hidden and the second share button
     * replaces the first; iv_share_2 is only assigned on this path, and onClick handles both share
     * ids alike.
     */
    private void changeLayoutByIsHardEncode() {
        if (!GLiveSharePreferences.getIns().getBoolean("is.hard.encode.for.pure.video",true)) {
            ly_start_as = findViewById(R.id.ly_start_as);
            ly_start_as.setVisibility(View.GONE);
            findViewById(R.id.ly_share_2).setVisibility(View.VISIBLE);
            findViewById(R.id.ly_share_1).setVisibility(View.GONE);
            iv_share_2 = findViewById(R.id.iv_share_2);
            iv_share_2.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // For camera, mic and cast, the view's selected state before the click means off or
        // paused, so a selected button is switched on and then deselected.
        switch (view.getId()) {

            case R.id.gs_gs_iv_exit:
                ( (PortraitLiveActivity)getContext()).onBackPressed();
                break;
            case R.id.gs_btn_start_live:
                startLive();
                // The start button is hidden right away; onAvJoinAndPublishState can show it
                // again.
                btn_start_live.setVisibility(View.GONE);
                break;

            case R.id.gs_ly_tip_mount:
                tipBoardHolder.show(true);
                // The danmaku layer is hidden while the tip board is shown.
                danmakuView.setVisibility(View.GONE);
                break;

            case R.id.iv_beauty:
                iv_beauty.setSelected(!iv_beauty.isSelected());
                // Beauty is applied while the button is not selected, so the first click (selected
                // becomes true) turns beauty off.
                localVideoView.switchBeauty(!iv_beauty.isSelected());
                break;

            case R.id.iv_camera:
                if (view.isSelected()) {
                    RTLive.getIns().videoOpenCamera();
                } else {
                    // Any pending focus UI is cleared before the camera closes, and the mic level
                    // view then takes the preview's place.
                    clearFocusUI();
                    RTLive.getIns().videoCloseCamera();
                    showMicLevel();
                }
                // A selected button means the camera was off and is now opening, so the switch
                // button becomes eligible to show.
                showCameraSwitchBtn(view.isSelected());
                iv_camera.setSelected(!view.isSelected());
                break;

            case R.id.iv_switch:
                localVideoView.doCameraSwitch();
                clearFocusUI();
                break;

            case R.id.iv_mic:
                if (view.isSelected()) {
                    RTLive.getIns().audioOpenMic();
                } else {
                    RTLive.getIns().audioCloseMic();
                    // Resets the level display to zero when the mic is closed; showAudioLevel
                    // ignores it while the camera is open.
                    showAudioLevel(0);
                }
                iv_mic.setSelected(!iv_mic.isSelected());
                if (mAsHolder != null) {
                    // Keeps the screen-share holder's mic button in the same state as this one.
                    mAsHolder.setSelectedMic(iv_mic.isSelected());
                }
                break;

            case R.id.iv_chat:
                inputDialog = new CustomInputDialog.Builder(getContext()).create();
                inputDialog.show();
                break;


            case R.id.iv_flash:
                switchFlash(!view.isSelected());
                switchBtnsMore(false);
                break;

            case R.id.iv_more:
                switchBtnsMore(true);
                break;

            case R.id.iv_cast:
                // Pause or resume makes sense only once the live has started or is paused;
                // otherwise a warning toast is shown and the button page stays open.
                if(!RTLive.getIns().isLiveStart() && !RTLive.getIns().isLivePause()
                        ){
                        GenseeToast.showToast(getContext(), getString(R.string.live_not_start), true, R.drawable.warming_bg, 0);
                        return ;
                }
                // Selected means paused: a paused live is resumed, otherwise publishing is started
                // afresh; an unselected button pauses.
                if (view.isSelected()) {
                    if(RTLive.getIns().isLivePause()){
                        resumeLive();
                    }else{
                        startLive();
                    }
                } else {
                    pauseLive();
                }
                setCastImageSelect(!view.isSelected());
                switchBtnsMore(false);

                break;
            case R.id.iv_change_line:
                idcHolder.selectIdc();
                switchBtnsMore(false);
                break;

            case R.id.iv_report_bug:
                GenseeUtils.selfSendLog(getContext());
                switchBtnsMore(false);
                break;

            case R.id.iv_start_as:
                DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
                // The screen-share holder is created lazily on first use; it gets the current mic
                // state and, if a logo was already decoded, the logo at the logo dimension size.
                if (mAsHolder == null) {
                    mAsHolder = new PublishAsHolder();
                    mAsHolder.setOnPublishAsHolderListener(this);
                    mAsHolder.setSelectedMic(RTLive.getIns().isMicNotOpened());
                    if(mVideoDataPng != null){
                        int iDesVideoLogo = getContext().getResources().getDimensionPixelSize(R.dimen.des_video_logo);
                        mAsHolder.setVideoDataPng(mVideoDataPng,iDesVideoLogo,iDesVideoLogo);
                    }
                }
                // The same button starts sharing when this user is not sharing yet and stops it
                // otherwise; setAsText keeps its label in step.
                if (!((AsEventImpl) RTRoom.getIns().getAsEvent()).isSelfAsPlaying()) {
                    // The share window size is the screen size minus two dimensions, e.g. a 1080
                    // pixel wide screen with a 200 pixel dimension gives 880.
                    mAsHolder.asStart((Activity)getContext(),
                            dm.widthPixels - getContext().getResources().getDimensionPixelSize(R.dimen.as_portrait_bottom),
                            dm.heightPixels - getContext().getResources().getDimensionPixelSize(R.dimen.as_portrait_left),
                            GLiveSharePreferences.getIns().getBoolean("is.hard.encode.for.pure.video",true));
                } else {
                    mAsHolder.asStopItemMore();
                }
                switchBtnsMore(false);
                break;
            case R.id.iv_share:
            case R.id.iv_share_2:
                // The share panel is created once on first click and then reused.
                if (newShareHolder == null) {
                    newShareHolder = new NewShareHolder(rootView.findViewById(R.id.new_share_layout), null);
                }
                newShareHolder.show(true);
                switchBtnsMore(false);
                break;

            case R.id.ly_btns_second_blank:
                switchBtnsMore(false);
                break;

        }
    }

    private void showCameraSwitchBtn(boolean show) {
        // Shown only when asked and the device has more than one camera; for example, a
        // single-camera device keeps it hidden even after the camera opens.
        iv_switch.setVisibility(show && Camera.getNumberOfCameras() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Updates the button, the preview's flash and RTLive's flash flag together so they never
     * disagree.
     */
    private void switchFlash(boolean b) {
        setFlashImageSelect(b);
        localVideoView.switchFlashOnOrOff(b);
        if (b) {
            RTLive.getIns().setFlashOn(true);
        } else {
            RTLive.getIns().setFlashOn(false);
        }
    }

    private void setFlashImageSelect(boolean isFlashOn) {
        iv_flash.setSelected(isFlashOn);
        tv_flash.setText(getString(isFlashOn ? R.string.close_flash : R.string.open_flash));
    }

    /**
     * Only a host may pause; publishing and recording are both set to paused.
     */
    private void pauseLive() {
        //如果是主持人则发送停播消息
        if (RTLive.getIns().getSelf().IsHost()) {
            RTLive.getIns().roomPublish(State.S_PAUSED.getValue());
            RTLive.getIns().roomRecord(State.S_PAUSED.getValue());
        }
    }

    /**
     * Hides or shows the second page of buttons and refreshes the screen-share label, since
     * sharing may have changed while the page was closed.
     */
    public void switchBtnsMore(boolean isShowMore) {
        ly_btns_second_page.setVisibility( isShowMore ? View.VISIBLE : View.GONE);
        setAsText();
    }

    public void setAsText() {
        if (!((AsEventImpl) RTRoom.getIns().getAsEvent()).isSelfAsPlaying()) {
            tvAs.setText(getContext().getResources().getString(R.string.as_start));
        } else {
            tvAs.setText(getContext().getResources().getString(R.string.as_end));
        }
    }

    /**
     * For a host, video is activated first, then publishing and recording are set to running;
     * non-hosts and a null self do nothing.
     */
    public void startLive() {
        GenseeLog.d("PortraitLiveHolder","startLive!");
        UserInfo userInfo = RTLive.getIns().getSelf();
        if (userInfo != null && userInfo.IsHost()) {
            //如果是主持人则发送开播消息
            //roomPublish发送视频开始的消息
            //roomRecord开始视频文件的纪录
            RTLive.getIns().getRtSdk().videoActive(userInfo.getId(), true, null);
            RTLive.getIns().roomPublish(State.S_RUNNING.getValue());
            RTLive.getIns().roomRecord(State.S_RUNNING.getValue());
        }
    }

    /**
     * Unlike startLive, video is not activated again; only publishing and recording are set back
     * to running.
     */
    public void resumeLive() {

        UserInfo userInfo = RTLive.getIns().getSelf();
        if (userInfo != null && userInfo.IsHost()) {
            RTLive.getIns().roomPublish(State.S_RUNNING.getValue());
            RTLive.getIns().roomRecord(State.S_RUNNING.getValue());
        }
    }

    /**
     * Restores the saved camera and mic state after joining: a nonzero stored value opens the
     * device. The loading view is hidden here only when the camera stays closed.
     */
    public void onRoomJoinSuccess() {
        GenseeLog.d(TAG,"onRoomJoinSuccess isLiveStart?"+RTLive.getIns().isLiveStart());
        RTLive.getIns().setLocalTextureVideoView(localVideoView);
        //按保存的状态打开摄像头和麦克风
        boolean isCameraOn = GLiveSharePreferences.getIns().getInt("CAMERA_STATUS") != 0;
        if (isCameraOn) {
            RTLive.getIns().videoOpenCamera();
        } else{
            processLoadingView(false);
        }
        boolean isMicOn = GLiveSharePreferences.getIns().getInt("MIC_STATUS") != 0;
        if (isMicOn) {
            RTLive.getIns().audioOpenMic();
        }
        // Selected means closed, so the camera button is selected exactly when the saved state is
        // off; the mic button is only ever selected here, never cleared.
        iv_camera.setSelected(!isCameraOn);
        if(!isMicOn){
            iv_mic.setSelected(true);
        }

        // Applies any logo stored from an earlier session; onVideoLogoDataPng does nothing unless
        // the room has a video logo.
        onVideoLogoDataPng(RTSharedPref.getIns().getString("video.logo.data.png",""));
    }

    public void onRoomPublish(Object data) {

        // A state of 1 deselects the cast button; 3 selects it, but only for a host. Other values
        // leave it unchanged.
        Byte state = (Byte) data;
        if (state.byteValue() == 1) {
            setCastImageSelect(false);
        } else if (state.byteValue() == 3) {
            if (RTLive.getIns().isHost()) {
                setCastImageSelect(true);
            }
        }
    }

    /**
     * Selected shows the resume text, and a later click on it starts or resumes the live.
     */
    private void setCastImageSelect(boolean isLiveOn) {
        iv_cast.setSelected(isLiveOn);
        tv_cast.setText(getString(isLiveOn ? R.string.resume_live : R.string.pause_live));
    }

    @Override
    protected void initData(Object data) {

    }

    public void updateTitle(String subject) {

        // Empty subjects are ignored, so the previous title stays; long subjects are shortened by
        // formatTitleLength.
        if (!TextUtils.isEmpty(subject) && tv_room_title != null) {
            String formatTitle = GenseeUtils.formatTitleLength(subject);
            tv_room_title.setText(formatTitle);
        }
    }

    /**
     * Any earlier poller is removed first, so repeated calls never run two at once; passing false
     * only stops polling.
     */
    public void showTime(boolean isshow) {

        if (showTimeRunnable != null) {
            mHandler.removeCallbacks(showTimeRunnable);
        }
        if (!isshow) {
            return;
        }
        showTimeRunnable = new Runnable() {

            @Override
            public void run() {
                // Asks the SDK for the elapsed publish time each second and reschedules itself
                // without waiting for the reply.
                RTLive.getIns().getRtSdk().roomPublishTime(new OnTaskRet() {
                    @Override
                    public void onTaskRet(boolean b, final int id, String s) {
                        mHandler.post(new Runnable(){

                            @Override
                            public void run(){
                                // The reply is treated as seconds: an id of 75 becomes 75000 ms
                                // for getTime, and the text is stored in RTLive as well as shown.
                                String time = GenseeUtils.getTime(id * 1000);
                                RTLive.getIns().setLiveStartedTime(time);
                                live_started_time.setText(time);
                            }

                        });

                    }
                });
                mHandler.postDelayed(this, 1000);
            }
        };
        mHandler.post(showTimeRunnable);
    }

    @Override
    public void onUserCountChange(final String userCount) {
        // The text is set through post because this listener may be called off the view's thread.
        if (tv_room_users != null) {
            post(new Runnable(){

                @Override
                public void run(){
                    tv_room_users.setText(userCount);
                }

            });

        }
    }

    /**
     * Receives preview events from the local video view; only camera open and manual focus results
     * are acted on.
     */
    private class MyCameraInfoListener implements ILocalVideoView.OnCameraInfoListener {
        @Override
        public void onCameraOpen(final boolean bOpenSuccess) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Flash support is read from the preview after each open, and the flash button
                    // is reset to off.
                    isCameraCanOpen = bOpenSuccess;
                    setFlashImageEnable(localVideoView.isSupportFlashOnOrOff());
                    setFlashImageSelect(false);
                    if (isCameraCanOpen) {
                        ((PortraitLiveActivity)getContext()).showHardCodeFirstGuide();
                        // If screen sharing began before the camera opened, the share dialog waits
                        // until the activity's dialog delay plus one second has passed; the flag
                        // is checked again then, so onAsEnd in between cancels it.
                        if (isNeedShowAsDialog) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isNeedShowAsDialog) {
                                        isNeedShowAsDialog = false;
                                        ((PortraitLiveActivity)getContext()).showReceiverAs();
                                    }
                                }
                            },((PortraitLiveActivity)getContext()).dialogUntilFinished + 1000L);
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
            if (mFocusManager != null) {
                mFocusManager.onManualFocus(bSuccess);
            }
        }
    }

    /**
     * Marks the camera as on and swaps the mic level view back to the preview. A saved flash state
     * of 1 turns the flash on once and is then reset to -1 so it is not reapplied.
     */
    public void onCameraOpen() {
        iv_camera.setSelected(false);
        closeMicLevel();
        if(GLiveSharePreferences.getIns().getInt("FLASH_STATUS",-1) == 1) {
            switchFlash(true);
            GLiveSharePreferences.getIns().putInt("FLASH_STATUS",-1);
        }
    }

    /**
     * Flash can't stay on with the camera closed, so both the button and RTLive's flag are
     * switched off.
     */
    public void onCameraClose() {
        iv_camera.setSelected(true);
        setFlashImageEnable(false);
        RTLive.getIns().setFlashOn(false);
    }

    private void setVideoBgVisibility(boolean show) {
        view_no_video_bg.setVisibility( show ? View.VISIBLE : View.GONE);
    }

    public void onAudioOpen() {
        iv_mic.setSelected(false);
    }

    public void onAudioClose() {
        iv_mic.setSelected(true);
    }

    /**
     * Shows the share dialog at once if the camera has opened; otherwise the flag defers it to the
     * camera open callback.
     */
    public void onAsStart() {
        isNeedShowAsDialog = true;
        if (isCameraCanOpen) {
            isNeedShowAsDialog = false;
            ((PortraitLiveActivity) getContext()).showReceiverAs();
        }
    }

    public void onAsEnd() {
        isNeedShowAsDialog = false;
    }

    /**
     * On reconnect the start button is hidden and the loading view with its background is shown
     * until the publish state arrives.
     */
    public void onRoomReconnect() {
        btn_start_live.setVisibility(View.GONE);
        processLoadingView(true);
    }

    @Override
    public void onCameraPermission(){
        post(new Runnable() {
            @Override
            public void run() {
                // Only when the app lacks the camera permission is the camera marked unusable and
                // an error shown.
                if(!GenseeUtils.checkPackagePermission(getContext(), "android.permission.CAMERA")){
                    isCameraCanOpen = false;
                    ( (PortraitLiveActivity) getContext()).showCancelErrMsg(getString(R.string.package_no_camera_perssmion),getString(R.string.i_known));
                }
            }
        });
    }

    @Override
    public void onAsMicOperation(boolean visible) {
        // The share holder's mic button uses the same meaning as iv_mic, where selected is closed.
        iv_mic.setSelected(visible);
    }

    /**
     * Levels are only drawn while the camera is closed, because the mic view replaces the preview
     * then; the shared task is refilled and queued on the executor if one is running.
     */
    public void showAudioLevel(Integer level) {
        if(RTLive.getIns().isVideoCameraOpen()){
            return;
        }
        if (micVlolumeRun == null) {
            micVlolumeRun = new MyRunnable() {
                @Override
                public void run() {
                    voiceLineView.setVolume(intTmp);
                }
            };
        }
        micVlolumeRun.intTmp = level;
        if (threadPool != null && !threadPool.isShutdown()) {
            threadPool.submit(micVlolumeRun);
        }
    }

    /**
     * A Runnable carrying one int, so the same task can be reused for each new level.
     */
    abstract class MyRunnable implements Runnable {
        protected int intTmp;
    }

    /**
     * Creates the executor if needed before swapping the preview for the mic view, so levels that
     * arrive next can be drawn.
     */
    public void showMicLevel() {
        if (threadPool == null || threadPool.isShutdown()) {
            threadPool = Executors.newSingleThreadExecutor();
        }

        post(new Runnable() {
            @Override
            public void run() {
                micViewLy.setVisibility(View.VISIBLE);
                localVideoView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Stops the level executor and drops its queued updates, then shows the preview again only if
     * the camera is open and it is not already visible.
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
                if(RTLive.getIns().isVideoCameraOpen() && localVideoView.getVisibility() != View.VISIBLE){
                    localVideoView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onDashangEnable(final boolean enable) {
        post(new Runnable() {
            @Override
            public void run() {
                // Only enabling is handled; a false value leaves the tip mount as it was.
                if (enable) {
                    gs_ly_tip_mount.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onDashangAlipay(boolean b) {

    }

    @Override
    public void onTipQueryTotalAmount(int code, int allRewordTotal) {
        // The amount is converted to money text before posting, and the tip board gets the raw
        // number.
        final String allAmount = GenseeUtils.getRMBText(allRewordTotal);
        post(new Runnable() {
            @Override
            public void run() {
                gs_tv_out_total.setText(allAmount);
            }
        });
        if (tipBoardHolder != null) {
            tipBoardHolder.onTipQueryTotalAmount(allRewordTotal);
        }
    }

    @Override
    public void onTipQueryTopList(int code, final TipInfo[] tipInfos) {
        if (tipBoardHolder != null) {
            tipBoardHolder.onTipQueryTopList(tipInfos);
        }
    }

    @Override
    public void onGotoPay(PayInfo payInfo) {

    }

    @Override
    public void onTipNotify(final RewardResult rewardResult, final int newAmount) {
        // newAmount is the new room total shown in the mount text; the danmaku level uses this
        // tip's own total from rewardResult.
        final String allAmount = GenseeUtils.getRMBText(newAmount);
        post(new Runnable() {
            @Override
            public void run() {
                gs_tv_out_total.setText(allAmount);
            }
        });
        if (tipBoardHolder != null) {
            addTipDanma(rewardResult.getName(), rewardResult.getTotal());

        }
        // Each tip also becomes a chat message tied to the tipper's user id.
        if (chatImpl != null) {
            String tip = rewardResult.getName() + " " + getString(R.string.gs_tip_tiped);
            chatImpl.addTipMessage(tip, rewardResult.getUserId());
        }
    }

    public void addTipDanma(final String nickName, final long total) {
        if (danmaku != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    // The nickname is cut to 12 units by formatText and the danmaku level grows
                    // with the tipped total.
                    String formatName = GenseeUtils.formatText(nickName, 12);
                    danmaku.addRewardDanmaku(RewardDanmaku.getLevelByTotalReword(total),
                            formatName + " " + getString(R.string.gs_tip_tiped));
                }
            });
        }
    }

    @Override
    public void onVideoCameraOpen() {

    }

    private void setFlashImageEnable(final boolean flag) {
        //有些手机没有闪光等，这时不可用
        post(new Runnable() {
            @Override
            public void run() {
                // When disabled the label also falls back to the open text, so a disabled button
                // never reads close.
                iv_flash.setEnabled(flag);
                tv_flash.setTextColor(getContext().getResources().getColor(flag ? R.color.pt_btn_text_enable : R.color.pt_btn_text_unable));
                if(!flag){
                    tv_flash.setText(R.string.open_flash);
                }
            }
        });
    }

    public void onPause(){
        if (mFocusManager != null) {
            mFocusManager.cancelAutoFocus();
        }
    }

    public void onStop(){
        GenseeLog.i(TAG,"onStop");
        // The preview is detached from its container on stop; onResume adds it back only if the
        // container is empty, so repeated resumes don't add it twice.
        localvideoview_rl.removeAllViews();
        mFocusManager.cancelAutoFocus();
    }

    public void onResume(){
        GenseeLog.i(TAG,"onResume");
        if(localvideoview_rl.getChildCount()<=0){
            localvideoview_rl.addView(localVideoView);
        }
    }

    public void clearFocusUI() {
        if (mFocusManager != null) {
            mFocusManager.cancelAutoFocus();
        }
    }

    public void onDestroy(){
        GenseeLog.i(TAG,"onDestroy");
        // Unregisters from user count, releases the camera preview, ends any screen share and
        // stops the level executor before the logo bitmap is recycled.
        RTLive.getIns().removeOnUserCountChangeListener(this);
        localVideoView.release();
        if (mAsHolder != null) {
            mAsHolder.asDestroy();
        }
        if (threadPool != null) {
            threadPool.shutdownNow();
            threadPool = null;
        }
        if(mVideoDataPng != null){
            mVideoDataPng.recycle();
            mVideoDataPng = null;
        }
    }

    /**
     * Hides camera and mic while sharing. The switch button's visibility is remembered when
     * hiding: if it was visible, it comes back when the controls return and the flag is cleared.
     */
    public void receiverAsStatus(boolean visible) {
        iv_camera.setVisibility(visible ? View.VISIBLE : View.GONE);
        iv_mic.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible && bRestoreSwitchCamera) {
            iv_switch.setVisibility(View.VISIBLE);
            bRestoreSwitchCamera = false;
        }
        if (!visible) {
            if (!bRestoreSwitchCamera) {
                bRestoreSwitchCamera = iv_switch.getVisibility() == View.VISIBLE;
            }
            iv_switch.setVisibility(View.GONE);
        }
    }

    /**
     * The no-video background and the activity's loading indicator always change together.
     */
    private void processLoadingView(boolean show){
        setVideoBgVisibility(show);
        ((PortraitLiveActivity) getContext()).showLinLoadPbView(show);
    }

    /**
     * The decoded logo, shared by the preview and the screen-share holder; it is replaced in
     * onVideoLogoDataPng and recycled in onDestroy.
     */
    private Bitmap mVideoDataPng;

    /**
     * png is a file path that is decoded here. The old bitmap is recycled only after both views
     * have been given the new one. If decoding fails the old logo is kept. Nothing happens unless
     * the room has a video logo.
     */
    @Override
    public void onVideoLogoDataPng(final String png) {
        post(new Runnable() {
            @Override
            public void run() {
                if (RTLive.getIns().isHaveVideoLogo()) {
                    //竖屏状态下logo的上边距
                    int iShowVideoLogTop = getContext().getResources().getDimensionPixelSize(R.dimen.portrait_video_logo_top);
                    //竖屏状态下logo的右边距
                    int iShowVideoLogRight = getContext().getResources().getDimensionPixelSize(R.dimen.publish_count_right);
                    //期望显示宽高
                    int iDesVideoLogo = getContext().getResources().getDimensionPixelSize(R.dimen.des_video_logo);

                    Bitmap oldPng = mVideoDataPng;
                    // Decoding happens on the posted task; a null result keeps the old logo and
                    // its bitmap.
                    Bitmap newPng = BitmapFactory.decodeFile(png);
                    if(newPng!=null){
                        mVideoDataPng = newPng;
                        localVideoView.setVideoDataPng(mVideoDataPng,iShowVideoLogTop,iShowVideoLogRight,iDesVideoLogo,iDesVideoLogo);
                        if(mAsHolder != null){
                            mAsHolder.setVideoDataPng(mVideoDataPng,iDesVideoLogo,iDesVideoLogo);
                        }
                        if(oldPng != null){
                            oldPng.recycle();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onAvJoinAndPublishState(final int publishState, final boolean isShow, final boolean isShowPB) {
        post (new Runnable() {
            @Override
            public void run() {
                processLoadingView(isShowPB);
                btn_start_live.setVisibility( isShow ? View.VISIBLE : View.GONE);
                if (publishState == 0) {
                    btn_start_live.setText(R.string.start_live);
                } else if (publishState == 3) {
                    btn_start_live.setText(R.string.resume_live);
                }
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mAsHolder != null) {
            mAsHolder.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public int onCameraPermissionCheck(Context context, String permission) {
        return 0;
    }
}
