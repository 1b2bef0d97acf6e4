/*
 * Fans each room event and layout change out to the bottom and right bar holders, so both bars
 * always get the same show, dismiss, hand and status calls. initComp must run first, because
 * setVDListener and every forwarder use the bar holders it creates. isVideoHidden is the one piece
 * of viewer state the bars cannot keep across a relayout; switchVideoSomeStatus pushes it back
 * into them. Touches on the video view go through onTouch. onTouch adds up the vertical movement
 * and hands it to GSListener.compute in steps. compute then changes the system brightness or the
 * music stream volume.
 */
package com.gensee.holder.video;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.core.RTLive;
import com.gensee.glive.live.LiveAcitivity;
import com.gensee.holder.IVDClickListener;
import com.gensee.holder.ReceiverLocalVideoHolder;
import com.gensee.holder.vdbar.OnRelateAnimationViewListener;
import com.gensee.holder.vdbar.VideoReceiverBottomVdBarHolder;
import com.gensee.holder.vdbar.VideoReceiverRightVdBarHolder;
import com.gensee.utils.GenseeLog;
import com.gensee.view.CustomRelativeLayout;
import com.gensee.view.GSVideoView;
import com.gensee.webcast.R;

/**
 * 视频处理类: the viewer's video area. Its buttons sit in two bars: the bottom bar of the normal
 * layout (video on/off, own camera on/off and front/back, hand, full screen) and the right bar
 * of full screen (content switch, reward, chat, danmaku, hand). A tap shows the bars for a while; in full screen a
 * vertical swipe on the left or right third sets brightness or volume.
 */
public class ReceiverLiveVideoHolder extends AbstractLiveVideoHolder implements View.OnTouchListener,
        VideoReceiverBottomVdBarHolder.OnReceiverVideoBarBottomListenr,
        VideoReceiverRightVdBarHolder.OnVdBarListener, CustomRelativeLayout.OnScreenSizeChangeListener {

    protected static final String TAG = "ReceiverLiveVideoHolder";
    /**加载视频的控件**/
    private GSVideoView mVideoView;
    private View txtVideoDef;
    private VideoReceiverBottomVdBarHolder bottomBarHolder;
    private VideoReceiverRightVdBarHolder rightBarHolder;
    private ReceiverLocalVideoHolder receiverLocalVideoHolder;
    /** The viewer hid the video and listens to the audio only. */
    private boolean isVideoHidden;
    /**音量控制布局**/
    private LinearLayout lyBrightVolume, lyVolume, lyBright;
    private TextView tvVolume, tvBright;
    private ImageView ivVolume;
    private GestureDetector detector;
    private GSListener gsListener;
    /**
     * VOLUME_SCROLL_PER sets how many pixels of vertical movement are needed before a step is
     * computed, for both gestures. It also sets how many pixels make one volume unit.
     * BRIGHT_SCROLL_PER sets how many pixels make one brightness unit.
     */
    private final int VOLUME_SCROLL_PER = 10, BRIGHT_SCROLL_PER = 2;

    public ReceiverLiveVideoHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.videoLayout:
                showFloatBtns();
                break;

            default:
                break;
        }
    }

    protected void initData(Object value) {

    }

    /**
     * The bar holders are built before super.initComp, which only looks up the network note.
     * setVDListener must not be called before this method has run, or the bar holders are still
     * null.
     */
    protected void initComp(Object value) {
        mVideoView = (GSVideoView) findViewById(R.id.videoView);
        txtVideoDef = findViewById(R.id.txtVideoDef);

        mVideoView.setLongClickable(true);
        mVideoView.setOnTouchListener(this);
        showVideoDefTxt(false);
        lyBrightVolume = (LinearLayout) findViewById(R.id.volume_bright_ly);
        lyVolume = (LinearLayout) findViewById(R.id.volume_ly);
        ivVolume = (ImageView) findViewById(R.id.volume_iv);
        tvVolume = (TextView) findViewById(R.id.volume_tv);
        lyBright = (LinearLayout) findViewById(R.id.bright_ly);
        tvBright = (TextView) findViewById(R.id.bright_tv);
        // The gesture detector and its listener are built only once, even if initComp runs again.
        if (detector == null) {
            gsListener = new GSListener();
            detector = new GestureDetector(getContext(), gsListener);
        }
        rootView.setOnClickListener(this);

        bottomBarHolder = new VideoReceiverBottomVdBarHolder(rootView, null);
        bottomBarHolder.setOnVideoBarBottomListenr(this);
        rightBarHolder = new VideoReceiverRightVdBarHolder(rootView, null);
        rightBarHolder.setOnVdBarListener(this);
        super.initComp(value);
    }

    @Override
    public void setVDListener(IVDClickListener l) {
        super.setVDListener(l);
        bottomBarHolder.setVDListener(l);
        rightBarHolder.setVDListener(l);
    }

    @Override
    public void showDefView(boolean isShow) {
        // Only hiding the placeholder touches the video view: it is reset to its default
        // rendering. Showing it changes the right bar alone.
        if (!isShow) {
            mVideoView.renderDefault();
        }
        rightBarHolder.showDefView(isShow);
    }

    public void layout(RelativeLayout.LayoutParams p) {
        rootView.setLayoutParams(p);
    }

    public void setReceiverLocalVideoHolder(ReceiverLocalVideoHolder holder) {
        receiverLocalVideoHolder = holder;
    }

    public void setOnRelateAnimationViewListener(OnRelateAnimationViewListener l) {
        bottomBarHolder.setOnRelateAnimationViewListener(l);
    }

    private void showFloatBtns() {
        bottomBarHolder.showFloatBtns();
        rightBarHolder.showFloatBtns();
    }

    @Override
    public void continueShowBtn() {
        bottomBarHolder.continueShowBtn();
        rightBarHolder.continueShowBtn();
    }

    @Override
    public void delayDismissFloatBtns() {
        bottomBarHolder.delayDismissFloatBtns();
        rightBarHolder.delayDismissFloatBtns();
    }

    @Override
    public void dismisssFloatBtns() {
        bottomBarHolder.dismisssFloatBtns();
        rightBarHolder.dismisssFloatBtns();
    }

    @Override
    public void dismissOwnBtn() {
        bottomBarHolder.dismissOwnBtn();
        rightBarHolder.dismissOwnBtn();
    }

    /**
     * @param style 1 normal layout on top, 2 normal layout in the tab area, 3 full screen
     */
    @Override
    public void showVideoFloatBtn(int style) {
        bottomBarHolder.showVideoFloatBtn(style);
        rightBarHolder.showVideoFloatBtn(style);
        // Full screen keeps the right bar's current status. Either normal layout rebuilds the
        // video switch, audio placeholder and camera buttons from isVideoHidden and the own active
        // video.
        if (style != IVDClickListener.LOC_FULL) {
            switchVideoSomeStatus();
        }
    }

    @Override
    public void showVideoSwitchBtn(boolean isShow) {
        bottomBarHolder.showVideoSwitchBtn(isShow);
    }

    @Override
    public void updateHand(String strTime, boolean isHand) {
        bottomBarHolder.updateHand(strTime, isHand);
        rightBarHolder.updateHand(strTime, isHand);
    }

    @Override
    public void setImageHandVisible(boolean isVisible) {
        bottomBarHolder.setImageHandVisible(isVisible);
        rightBarHolder.setImageHandVisible(isVisible);
    }

    @Override
    public void onDashangEnable(boolean enable) {
        rightBarHolder.onDashangEnable(enable);
    }

    /**
     * Brings the bars back to the viewer's own state after a relayout: the video switch and the
     * audio placeholder follow the hidden video, the camera buttons follow the own active video.
     */
    public void switchVideoSomeStatus() {
        bottomBarHolder.selectVideoSwitchBtn(isVideoHidden);
        rightBarHolder.showAudioDefView(isVideoHidden);
        rightBarHolder.setImgAudoiDefViewSelect(isVideoHidden);
        activedSelf(RTLive.getIns().isSelfVideoActiveId());
    }

    /**
     * The viewer's own video was made active by the host (or no longer is): the own camera and
     * camera side buttons show only while it is.
     */
    public void activedSelf(boolean isActive) {
        bottomBarHolder.showLocalVideoSwitchBtn(isActive);
        // The local switch is selected while the own camera is closed. The front/back button needs
        // both an active own video and an open camera.
        bottomBarHolder.setLocalVideoSwitchBtnSelected(!RTLive.getIns().isVideoCameraOpen());
        bottomBarHolder.showCameraSwitchBtn(isActive && RTLive.getIns().isVideoCameraOpen());
        // Losing the active state also hides the own preview window. Becoming active does not show
        // it; onCameraOpen does that.
        if (!isActive && receiverLocalVideoHolder != null) {
            receiverLocalVideoHolder.show(false);
        }
    }

    @Override
    public void onScreenSizeChange(int width, int height) {
        if (listener == null) {
            return;
        }
        int uiMode = listener.getUIMode();
        // Bit 1 of the UI mode is taken as full screen here. Otherwise the video's position picks
        // the style, LOC_NOR_TOP or LOC_NOR_BOTTOM.
        if ((uiMode & 1) == 1) {
            showVideoFloatBtn(IVDClickListener.LOC_FULL);
        } else {
            showVideoFloatBtn(listener.isTop(IVDClickListener.TYPE_VIDEO) ? IVDClickListener.LOC_NOR_TOP : IVDClickListener.LOC_NOR_BOTTOM);
        }
    }

    @Override
    public void onVideoSwitchClick(View v) {
        // A selected switch means the video is hidden, so a click on a selected switch shows the
        // video and clears the selection. isVideoHidden is read back from the switch after the
        // toggle, so the two always agree.
        if (v.isSelected()) {
            RTLive.getIns().displayVideo();
            v.setSelected(false);
        } else {
            RTLive.getIns().unDisplayVideo();
            v.setSelected(true);
        }
        isVideoHidden = v.isSelected();
        rightBarHolder.showAudioDefView(isVideoHidden);
        rightBarHolder.setImgAudoiDefViewSelect(isVideoHidden);
    }

    /** Switches the viewer's own camera between front and back. */
    @Override
    public void onCameraSwitchClick(View v) {
        if (receiverLocalVideoHolder != null) {
            receiverLocalVideoHolder.doCameraSwitch();
        }
    }

    @Override
    public void onCameraOpen() {
        bottomBarHolder.setLocalVideoSwitchBtnSelected(false);
        // The front/back button reappears only if the own video is still the active one when the
        // camera opens.
        bottomBarHolder.showCameraSwitchBtn(RTLive.getIns().isSelfVideoActiveId());
        if (receiverLocalVideoHolder != null) {
            receiverLocalVideoHolder.show(true);
        }
    }

    @Override
    public void onCameraClose() {
        bottomBarHolder.setLocalVideoSwitchBtnSelected(true);
        bottomBarHolder.showCameraSwitchBtn(false);
        if (receiverLocalVideoHolder != null) {
            receiverLocalVideoHolder.show(false);
        }
    }

    @Override
    public void onContentSwitchClick() {
        if (listener != null) {
            listener.onFullContentSwitch(IVDClickListener.TYPE_VIDEO);
        }
    }

    @Override
    public void onSwitchToFullScreen() {
        if (listener != null) {
            listener.onSwitchToFull(IVDClickListener.TYPE_VIDEO);
        }
    }

    @Override
    public void onShowInputDialog() {
        ((LiveAcitivity) getContext()).showInputDialog();
    }

    @Override
    public void onShowDanmu(boolean enable) {
        ((LiveAcitivity) getContext()).showDanmaku(enable);
    }

    @Override
    public void onShowFloatTitle(int visibility) {
        if (listener != null) {
            listener.onFloatBtnShow(IVDClickListener.TYPE_VIDEO, visibility);
        }
    }

    public GSVideoView getVideoView() {
        return mVideoView;
    }

    public void showFullScreen() {
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /** Leaving full screen drops a brightness or volume overlay that was left showing. */
    @Override
    public void showNormalScreen() {
        // Hiding only the outer container is enough, because the next gesture sets the inner
        // brightness and volume parts again before showing it.
        lyBrightVolume.setVisibility(View.GONE);
    }

    @Override
    public void show(boolean isShow) {
        super.show(isShow);
        mVideoView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showVideoDefTxt(boolean isShow) {
        txtVideoDef.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void release() {
        // The bottom bar only dismisses its buttons, while the right bar resets its whole status.
        bottomBarHolder.dismisssFloatBtns();
        rightBarHolder.resetStatus();
    }

    /** 手势记录 **/
    private MotionEvent downEvent;
    /** 上次移动经过的点 **/
    private float lastMotionX = 0, lastMotinoY = 0;
    /**
     * Vertical movement added up since the last computed step, positive when the finger moves up.
     * For example, moves of 4, 3 and 5 pixels up give 12. That reaches the threshold of 10, so
     * compute gets 12 and the sum starts again at 0.
     */
    private float scrolY = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A copy of the down event is kept, because the passed event object can be reused
                // by the framework. compute reads the copy's start X for every later step.
                downEvent = MotionEvent.obtain(event);
                lastMotionX = event.getX();
                lastMotinoY = event.getY();
                break;
            // Lifting the finger hides every overlay, so a brightness or volume value stays on
            // screen only while swiping.
            case MotionEvent.ACTION_UP:
                lyBrightVolume.setVisibility(View.GONE);
                lyBright.setVisibility(View.GONE);
                lyVolume.setVisibility(View.GONE);
                break;

            case MotionEvent.ACTION_MOVE:
                float curMotionX = event.getX();
                float curMotionY = event.getY();
                scrolY += (lastMotinoY - curMotionY);
                if (gsListener != null && Math.abs(scrolY) >= VOLUME_SCROLL_PER) {
                    gsListener.compute(downEvent, event, curMotionX - lastMotionX, scrolY);
                    scrolY = 0;
                }
                // The last point is updated on every move, even when no step fires, so each move
                // adds only its own difference.
                lastMotionX = curMotionX;
                lastMotinoY = curMotionY;

            // ACTION_MOVE falls through to this default, which does nothing more.
            default:
                break;
        }

        // Every event also goes to the detector, so a tap still reaches onSingleTapUp. Returning
        // false leaves the event to the view's own handling.
        detector.onTouchEvent(event);
        return false;
    }

    private class GSListener extends GestureDetector.SimpleOnGestureListener {
        private AudioManager mAudioManager = null;
        private int maxVolume = -1;
        private ContentResolver resolver;

        /**
         * maxVolume is only filled here. setVolume divides by it, so it must call getCurVolume
         * first, which goes through this method.
         */
        private AudioManager getAuidoManager() {
            if (mAudioManager == null) {
                mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            }
            return mAudioManager;
        }

        private int getCurVolume() {
            return getAuidoManager().getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        private void showBrightView() {
            lyBrightVolume.setVisibility(View.VISIBLE);
            lyVolume.setVisibility(View.GONE);
            lyBright.setVisibility(View.VISIBLE);
        }

        private void showVolumeView() {
            lyBrightVolume.setVisibility(View.VISIBLE);
            lyVolume.setVisibility(View.VISIBLE);
            lyBright.setVisibility(View.GONE);
        }

        private void muteVolume() {
            tvVolume.setText(R.string.mute_volume);
            ivVolume.setSelected(true);
        }

        private void onVolume(int persent) {
            tvVolume.setText(persent + "%");
            ivVolume.setSelected(false);
        }

        private void onBright(int persent) {
            tvBright.setText(persent + "%");
        }


        /**
         * 音量控制
         *
         * @param change
         */
        private void setVolume(int change) {
            int cur = getCurVolume();
            // The percent shown is the level before this step's change. For example, a current
            // volume of 5 with a max of 15 shows 33%, even if the step then raises it to 6.
            int persent = (cur * 100 / maxVolume);
            if (persent <= 0) {
                muteVolume();
            } else {
                onVolume(persent);
            }
            // The new level is clamped to the range 0 to maxVolume. A step at a bound that is
            // already reached writes nothing. Flag 0 changes the stream without the system volume
            // panel.
            int tempVolume = cur + change;
            if (tempVolume < 0) {
                tempVolume = 0;
                if (cur == 0)
                    return;
            } else if (tempVolume > maxVolume) {
                tempVolume = maxVolume;
                if (cur == maxVolume)
                    return;
            }
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, tempVolume, 0);
        }

        /**
         * distanceY is the summed upward movement, at least 10 pixels in absolute value. distanceX
         * is not used.
         */
        public void compute(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            GenseeLog.i("compute distanceY = " + distanceY);
            if (listener == null) {
                return;
            }

            // 仅在 UI 模式同时包含 1 和 2 两个标志位时处理
            int uimode = listener.getUIMode();
            // Both UI mode bits 1 and 2 must be set for a gesture to change anything. Otherwise it
            // is only logged.
            if ((uimode & 1) != 1
                    || (uimode & 2) != 2) {
                return;
            }

            float x1 = e1.getRawX();
            float x2 = e2.getRawX();
            int viewW = mVideoView.getWidth();
            float per = viewW / 3.0f;

            // left
            if (x1 < per && x2 < per) {
                showBrightView();
                // Brightness units are pixels divided by 2. For example, 12 pixels up gives +6 on
                // the 0 to 255 scale. Volume uses 10 pixels per unit, so 12 pixels gives +1 and 9
                // pixels would give 0.
                setBrightness((int) distanceY / BRIGHT_SCROLL_PER);
            } else if (x1 > viewW - per && x2 > viewW - per) { // right
                showVolumeView();
                setVolume((int) distanceY / VOLUME_SCROLL_PER);
            }
        }

        /**
         * A single tap shows both bars. Returning false does not consume the tap.
         */
        public boolean onSingleTapUp(MotionEvent e) {
            showFloatBtns();
            return false;
        }

        /**
         * 屏幕亮度控制
         *
         * @param change
         */
        private void setBrightness(int change) {
            if (resolver == null) {
                resolver = ((Activity) getContext()).getContentResolver();
            }

            int curBrightness = getScreenBrightness();
            // A failed read returns -1, and then the gesture changes nothing.
            if (curBrightness < 0) {
                return;
            }

            // The 0 to 255 setting is shown as a percent before the change. For example, 128 shows
            // 50%.
            int persent = (curBrightness * 100) / 255;
            onBright(persent);
            // The new value is clamped to 0 to 255, and nothing is written when the current value
            // already sits at the bound in that direction.
            int tmpBrightness = curBrightness + change;
            if (tmpBrightness < 0) {
                tmpBrightness = 0;
                if (curBrightness == 0)
                    return;
            } else if (tmpBrightness > 255) {
                tmpBrightness = 255;
                if (curBrightness == 255)
                    return;
            }
            // Both the system setting and this window are changed, so the window shows the new
            // level at once. The system write goes through saveScreenBrightness, whose exceptions
            // are only printed.
            saveScreenBrightness(tmpBrightness);
            setScreenBrightness(tmpBrightness);
        }

        private int getScreenBrightness() {
            int screenBrightness = -1;
            try {
                screenBrightness = Settings.System.getInt(resolver,
                        Settings.System.SCREEN_BRIGHTNESS);// 获取系统亮度值
            } catch (Exception e) {
                e.printStackTrace();
            }

            return screenBrightness;

        }

        private void saveScreenBrightness(int brightness) {
            try {
                Settings.System.putInt(resolver,
                        Settings.System.SCREEN_BRIGHTNESS, brightness);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void setScreenBrightness(int brightness) {
            Window window = ((Activity) getContext()).getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Window brightness takes a fraction from 0 to 1. For example, 128 becomes about 0.5.
            float f = brightness / (float) 255;
            lp.screenBrightness = f;
            window.setAttributes(lp);
        }
    }
}
