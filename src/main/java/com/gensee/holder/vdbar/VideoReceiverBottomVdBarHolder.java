/*
 * Drives the receiver's bottom video bar, with video-switch, camera, local-video, full-screen and
 * hand buttons under the bottomBar view, which initComp installs as rightBar in place of the base
 * setup. showVideoFloatBtn maps a player mode to a normal or a full-screen button set. Bit 0 of
 * the base listener's UI mode further gates the full-screen and video-switch buttons. Clicks go to
 * OnReceiverVideoBarBottomListenr, and showFloat and dismisssFloatBtns animate this bar the same
 * way VideoPublishVdBarHolder does, optionally paired with a related view.
 */
package com.gensee.holder.vdbar;

import android.view.View;
import android.widget.ImageView;

import com.gensee.holder.HandHolder;
import com.gensee.util.AnimationUtils;
import com.gensee.webcast.R;

public class VideoReceiverBottomVdBarHolder extends VDBarHolder {
    /**
     * Its selection is set only through selectVideoSwitchBtn, and isVideoSwitchSelected reads it
     * back.
     */
    private ImageView imgVideoSwitch;
    private HandHolder mHandHolder;
    private OnRelateAnimationViewListener onRelateAnimationViewListener;

    public void setOnRelateAnimationViewListener(OnRelateAnimationViewListener onRelateAnimationViewListener) {
        this.onRelateAnimationViewListener = onRelateAnimationViewListener;
    }


    public VideoReceiverBottomVdBarHolder(View parentView, Object obj) {
        super(parentView, obj);
    }

    /**
     * Every method here is called from this class: four from onClick, and onShowFloatTitle from
     * the title override.
     */
    public interface OnReceiverVideoBarBottomListenr {
        void onVideoSwitchClick(View v);

        void onSwitchToFullScreen();

        void onShowFloatTitle(int visibility);

        void onCameraSwitchClick(View v);

        void onLocalVideoSwitchClick(View v);
    }

    private OnReceiverVideoBarBottomListenr onVideoBarBottomListenr;

    public void setOnVideoBarBottomListenr(OnReceiverVideoBarBottomListenr onVideoBarBottomListenr) {
        this.onVideoBarBottomListenr = onVideoBarBottomListenr;
    }

    @Override
    protected void initData(Object obj) {
    }

    /**
     * Forwards to the hand holder and is ignored before initComp creates it.
     */
    public void updateHand(String uuid, boolean isOpen) {
        if (mHandHolder != null) {
            mHandHolder.updateHand(uuid, isOpen);
        }
    }


    /**
     * Visibility goes through showImageFullScreen, which applies the UI-mode check.
     */
    private ImageView imgFullScreen;
    /**
     * 是否处于全屏状态
     */
    private boolean isFullScreen;

    private ImageView imgCameraSwitch;
    private ImageView imgLocalVideoSwitch;

    @Override
    protected void initComp(Object obj) {
        // super.initComp is not called; rightBar is reassigned to the bottom bar, so showFloat and
        // dismisssFloatBtns below animate this bar.
        rightBar = findViewById(R.id.bottomBar);
        // The hand holder gets a null listener, unlike the one in ReceiverVDBarHolder, which
        // passes the holder itself.
        mHandHolder = new HandHolder(rightBar, null);

        // All four buttons are used without null checks, so bottomBar must contain them.
        imgVideoSwitch = (ImageView) rightBar.findViewById(R.id.imgVideoSwitch);
        imgVideoSwitch.setOnClickListener(this);

        imgCameraSwitch = (ImageView) rightBar.findViewById(R.id.imgCameraSwitch);
        imgCameraSwitch.setOnClickListener(this);

        imgLocalVideoSwitch = (ImageView) rightBar.findViewById(R.id.imgLocalVideoSwitch);
        imgLocalVideoSwitch.setOnClickListener(this);

        imgFullScreen = (ImageView) rightBar.findViewById(R.id.imgSwitchScreen);
        imgFullScreen.setOnClickListener(this);
    }

    public void showVideoFloatBtn(int playerMode) {
        // Modes 1 and 2 end the same because showNorBtn here ignores isText. For example, mode 2
        // calls showNorBtn(false, true), which shows the video switch if the UI mode allows, the
        // hand, and the full-screen button. Mode 3 gives the full-screen set; 0 and any other
        // value change nothing.
        switch (playerMode) {
            case 0:
                break;
            case 1:
                showNorBtn(true, true);
                break;
            case 2:
                showNorBtn(false, true);
                break;
            case 3:
                showFullBtn();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The full-screen click notifies before delayDismissFloatBtns, while the other buttons
        // delay first and then notify.
        switch (v.getId()) {
            case R.id.imgVideoSwitch:
                delayDismissFloatBtns();
                if (onVideoBarBottomListenr != null) {
                    onVideoBarBottomListenr.onVideoSwitchClick(v);
                }
                break;
            case R.id.imgSwitchScreen:
                if (onVideoBarBottomListenr != null) {
                    onVideoBarBottomListenr.onSwitchToFullScreen();
                }
                delayDismissFloatBtns();
                break;
            case R.id.imgCameraSwitch:
                delayDismissFloatBtns();
                if (onVideoBarBottomListenr != null) {
                    onVideoBarBottomListenr.onCameraSwitchClick(v);
                }
                break;
            case R.id.imgLocalVideoSwitch:
                delayDismissFloatBtns();
                if (onVideoBarBottomListenr != null) {
                    onVideoBarBottomListenr.onLocalVideoSwitchClick(v);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onShowFloatTitle(int right) {
        if (onVideoBarBottomListenr != null) {
            onVideoBarBottomListenr.onShowFloatTitle(right);
        }
    }

    /**
     * The full-screen set hides the video-switch, full-screen and hand buttons and leaves the
     * camera and local-video buttons as they are.
     */
    protected void showFullBtn() {
        imgVideoSwitch.setVisibility(View.GONE);

        showImageFullScreen(false);
        setImageHandVisible(false);

    }

    /**
     * No-op hook; onClick reports to the listener and never calls it.
     */
    protected void onSwitchToFullScreen() {
        // nop
    }

    public void setImageHandVisible(boolean visible) {
        if (mHandHolder != null) {
            mHandHolder.setImageHandVisible(visible);
        }
    }

    public void showImageFullScreen(boolean isShow) {
        // The full-screen button is offered without a listener or outside full screen (bit 0 clear).
        boolean isSupportFullScreen = listener == null || (listener.getUIMode() & 1) != 1;

        // For example, UI mode 4 (binary 100, normal layout) shows the button, while mode 3
        // (binary 11, full screen) hides it; in full screen the right bar offers it.
        boolean canUserFullScreenVideo = isSupportFullScreen;

        // Both conditions must hold, so showFullBtn, which passes false, hides the button whatever
        // the UI mode.
        imgFullScreen.setVisibility(isShow && canUserFullScreenVideo ? View.VISIBLE : View.GONE);
    }

    public void selectImgFullScreen(boolean isSelected) {
        imgFullScreen.setSelected(isSelected);
    }

    /**
     * showFull drives the video switch; the hand is always shown, and the full-screen button is
     * shown subject to the UI mode.
     */
    protected void showNorBtn(boolean isText, boolean showFull) {
        showVideoSwitchBtn(showFull);

        setImageHandVisible(true);
        showImageFullScreen(true);
    }

    /**
     * Attendee layout: camera and local-video are hidden unconditionally, and the video switch is
     * shown if the UI mode allows.
     */
    public void showAttendeeButtons() {
        imgCameraSwitch.setVisibility(View.GONE);
        imgLocalVideoSwitch.setVisibility(View.GONE);
        showVideoSwitchBtn(true);
    }

    public void showCameraSwitchBtn(boolean open) {
        imgCameraSwitch.setVisibility(open ? View.VISIBLE : View.GONE);
    }

    public void showLocalVideoSwitchBtn(boolean open) {
        imgLocalVideoSwitch.setVisibility(open ? View.VISIBLE : View.GONE);
    }

    public void setLocalVideoSwitchBtnSelected(boolean selected) {
        imgLocalVideoSwitch.setSelected(selected);
    }

    /**
     * Empty; taps on the local-video button go to the listener instead.
     */
    public void onLocalVideoSwitchClick(View v) {
        // nop
    }

    /**
     * Empty; initComp wires no mic button on this bar.
     */
    protected void onMicSwitchClick(View v) {
        // nop
    }

    /**
     * Called by showNorBtn and showAttendeeButtons.
     */
    public void showVideoSwitchBtn(boolean show) {
        // UI模式不含最低位时才显示视频切换按钮
        boolean canUserVideoSwitch = (listener.getUIMode() & 1) != 1;

        // The same check as the full-screen button's, so mode 2 shows this button and mode 3
        // hides it. Requires listener to be set.
        imgVideoSwitch.setVisibility(canUserVideoSwitch && show ? View.VISIBLE : View.GONE);
    }

    public void selectVideoSwitchBtn(boolean isOpen) {
        imgVideoSwitch.setSelected(isOpen);
    }

    /**
     * onClick does not change this selection, so it reflects only selectVideoSwitchBtn calls.
     */
    public boolean isVideoSwitchSelected() {
        return imgVideoSwitch.isSelected();
    }

    @Override
    protected void showFloat() {
        // Same sequence as the publish bar: the title shows at animation end when the paired
        // animation starts, otherwise immediately, and a bar with height 0 just becomes visible.
        // For example, an already-visible bar only gets onShowFloatTitle(VISIBLE).
        boolean animHasStarted = false;
        if (rightBar.getVisibility() != View.VISIBLE) {
            rightBar.setVisibility(View.VISIBLE);
            int parentHeight = rightBar.getHeight();
            if (parentHeight > 0) {
                // isVisible is true only when the related listener is not in full screen; the end
                // callback shows the title and forwards its argument.
                if (onRelateAnimationViewListener != null && onRelateAnimationViewListener.onGetRelateAnimationView() != null) {
                    animHasStarted = true;
                    AnimationUtils.fromBottom2UpAnimations(rightBar, onRelateAnimationViewListener.onGetRelateAnimationView(),
                            new AnimationUtils.OnAnimationEndListener() {
                                @Override
                                public boolean isVisible() {
                                    return !onRelateAnimationViewListener.isFullScreen();
                                }

                                @Override
                                public void onAnimationEnd(boolean isVisible) {
                                    onShowFloatTitle(View.VISIBLE);
                                    onRelateAnimationViewListener.onNotifyMedalCountHolderViewVisible(isVisible);
                                }
                            });
                } else {
                    // Unpaired slide-in in which the medal view is reported hidden right away.
                    AnimationUtils.fromBottomToUp(rightBar);
                    if (onRelateAnimationViewListener != null) {
                        onRelateAnimationViewListener.onNotifyMedalCountHolderViewVisible(false);
                    }
                }
            }
        }
        if (!animHasStarted) {
            onShowFloatTitle(View.VISIBLE);
        }
    }

    @Override
    public void dismisssFloatBtns() {
        // A bar that is already GONE gets no animation and no title callback.
        if (rightBar.getVisibility() != View.GONE) {
            int parentHeight = rightBar.getHeight();
            if (parentHeight > 0) {
                if (onRelateAnimationViewListener != null && onRelateAnimationViewListener.onGetRelateAnimationView() != null) {
                    // isVisible is always false here; the end callback only forwards its argument
                    // to the medal callback.
                    AnimationUtils.fromUp2BottomAnimations(rightBar, onRelateAnimationViewListener.onGetRelateAnimationView(),
                            new AnimationUtils.OnAnimationEndListener() {
                                @Override
                                public boolean isVisible() {
                                    return false;
                                }

                                @Override
                                public void onAnimationEnd(boolean isVisible) {
                                    onRelateAnimationViewListener.onNotifyMedalCountHolderViewVisible(isVisible);
                                }
                            });
                } else {
                    // The unpaired slide-out reports the medal view visible immediately.
                    AnimationUtils.fromUpToBottom(rightBar);
                    if (onRelateAnimationViewListener != null) {
                        onRelateAnimationViewListener.onNotifyMedalCountHolderViewVisible(true);
                    }
                }
            } else {
                // A zero height hides the bar at once, with no medal callback.
                rightBar.setVisibility(View.GONE);
            }
            // The title is hidden immediately on every path that reaches here, before any
            // animation ends.
            onShowFloatTitle(View.GONE);
        }
    }
}
