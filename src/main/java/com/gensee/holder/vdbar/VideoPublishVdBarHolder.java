/*
 * Drives the publisher's floating right-hand bar, which holds mic, camera and local-video buttons
 * plus a count bar. Each button click calls delayDismissFloatBtns, then forwards the clicked view
 * to OnVideoPublishVDBarListener. showFloat and dismisssFloatBtns slide rightBar in or out, either
 * alone or together with a view supplied by OnRelateAnimationViewListener. They also tell that
 * listener whether the medal count view should be visible. Float-title visibility is reported to
 * the publish listener through onShowFloatTitle.
 */
package com.gensee.holder.vdbar;

import android.view.View;
import android.widget.ImageView;

import com.gensee.holder.CountBarHolder;
import com.gensee.util.AnimationUtils;
import com.gensee.webcast.R;

public class VideoPublishVdBarHolder extends VDBarHolder {

    private CountBarHolder mCountBarHolder;
    private ImageView imgCameraSwitch;
    private ImageView imgMicSwitch;
    /**
     * Looked up inside rightBar in initComp; showTmpRightBar dereferences it unchecked, so the
     * layout must contain it.
     */
    private View tmpRightBar;
    private ImageView imgLocalVideoSwitch;

    private OnVideoPublishVDBarListener onVideoPublishVDBarListener;
    private OnRelateAnimationViewListener onRelateAnimationViewListener;

    public void setOnRelateAnimationViewListener(OnRelateAnimationViewListener onRelateAnimationViewListener) {
        this.onRelateAnimationViewListener = onRelateAnimationViewListener;
    }

    public interface OnVideoPublishVDBarListener {
        void onMicSwitchClick(View v);

        void onCameraSwitchClick(View v);

        void onLocalVideoSwitchClick(View v);

        void onShowFloatTitle(int visibility);
    }

    public void setOnVideoPublishVDBarListener(OnVideoPublishVDBarListener onVideoPublishVDBarListener) {
        this.onVideoPublishVDBarListener = onVideoPublishVDBarListener;
    }


    public VideoPublishVdBarHolder(View parentView, Object obj) {
        super(parentView, obj);
    }

    @Override
    protected void initData(Object obj) {

    }

    @Override
    protected void initComp(Object obj) {
        // rightBar must be set by super.initComp because every lookup below runs against it; the
        // three buttons are then used unchecked.
        super.initComp(obj);
        imgCameraSwitch = (ImageView) rightBar.findViewById(R.id.imgCameraSwitch);
        imgCameraSwitch.setOnClickListener(this);

        imgMicSwitch = (ImageView) rightBar.findViewById(R.id.imgMicSwitch);
        imgMicSwitch.setOnClickListener(this);

        imgLocalVideoSwitch = (ImageView) rightBar.findViewById(R.id.imgLocalVideoSwitch);
        imgLocalVideoSwitch.setOnClickListener(this);

        tmpRightBar = rightBar.findViewById(R.id.tmpRightBar);
        // The count bar is built on rightBar with a null second argument; release and showCountBar
        // forward to it.
        mCountBarHolder = new CountBarHolder(rightBar, null);
    }

    /**
     * Programmatic path that marks the local-video button selected before notifying, whereas a tap
     * forwards the view without changing its selection.
     */
    public void onLocalVideoSwitchClick() {
        imgLocalVideoSwitch.setSelected(true);
        if (onVideoPublishVDBarListener != null) {
            onVideoPublishVDBarListener.onLocalVideoSwitchClick(imgLocalVideoSwitch);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgMicSwitch:
                // Every button case calls delayDismissFloatBtns before the listener; no case
                // dismisses the bar outright.
                delayDismissFloatBtns();
                if (onVideoPublishVDBarListener != null) {
                    onVideoPublishVDBarListener.onMicSwitchClick(v);
                }
                break;
            case R.id.imgCameraSwitch:
                delayDismissFloatBtns();
                if (onVideoPublishVDBarListener != null) {
                    onVideoPublishVDBarListener.onCameraSwitchClick(v);
                }
                break;
            case R.id.imgLocalVideoSwitch:
                delayDismissFloatBtns();
                if (onVideoPublishVDBarListener != null) {
                    onVideoPublishVDBarListener.onLocalVideoSwitchClick(v);
                }
                break;
            default:
                break;
        }
    }

    public void showMicSwitchBth(boolean show) {
        imgMicSwitch.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Empty hook that onClick does not call.
     */
    protected void onMicSwitchClick(View v) {
        // nop
    }

    public void selectMicSwitchBtn(boolean state) {
        imgMicSwitch.setSelected(state);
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
     * Empty overload, separate from onLocalVideoSwitchClick(); taps do not reach it.
     */
    public void onLocalVideoSwitchClick(View v) {
        // nop
    }

    public void showPublishButtons() {
        imgCameraSwitch.setVisibility(View.VISIBLE);
        showLocalVideoSwitchBtn(true);
        showMicSwitchBth(true);
    }

    public void showTmpRightBar(boolean show) {
        tmpRightBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onShowFloatTitle(int visibility) {
        if (onVideoPublishVDBarListener != null) {
            onVideoPublishVDBarListener.onShowFloatTitle(visibility);
        }
    }

    public void release() {
        if (mCountBarHolder != null) {
            mCountBarHolder.release();
        }
    }

    public void showCountBar(boolean isShow) {
        if (mCountBarHolder != null) {
            mCountBarHolder.showCountRel(isShow);
        }
    }

    @Override
    protected void showFloat() {
        // Tracks whether the paired animation started, so the title is shown exactly once: at
        // animation end in that case, otherwise right away below.
        boolean animHasStarted = false;
        if (rightBar.getVisibility() != View.VISIBLE) {
            // Made visible before its height is read. A bar that was never laid out reports 0, so
            // it appears with no animation. For example, a GONE bar with height 0 becomes VISIBLE,
            // gets no medal callback, and shows the title immediately.
            rightBar.setVisibility(View.VISIBLE);
            int parentHeight = rightBar.getHeight();
            if (parentHeight > 0) {
                // isVisible answers true only when the related listener is not in full screen;
                // onAnimationEnd shows the title and forwards its isVisible argument to the medal
                // callback.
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
                    // Without a related view the bar slides alone and the medal view is reported
                    // hidden at once.
                    AnimationUtils.fromBottomToUp(rightBar);
                    if (onRelateAnimationViewListener != null) {
                        onRelateAnimationViewListener.onNotifyMedalCountHolderViewVisible(false);
                    }
                }
            }
        }
        // Covers an already-visible bar, a zero height and the unpaired animation.
        if (!animHasStarted) {
            onShowFloatTitle(View.VISIBLE);
        }
    }

    @Override
    public void dismisssFloatBtns() {
        // An already-GONE bar triggers nothing, not even the title callback.
        if (rightBar.getVisibility() != View.GONE) {
            int parentHeight = rightBar.getHeight();
            if (parentHeight > 0) {
                if (onRelateAnimationViewListener != null && onRelateAnimationViewListener.onGetRelateAnimationView() != null) {
                    // Paired slide-out in which isVisible always answers false; the end callback
                    // forwards its argument to the medal callback without touching the title.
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
                // A zero height hides the bar directly, with no medal callback.
                rightBar.setVisibility(View.GONE);
            }
            // The title is hidden at once, without waiting for any animation, whereas showFloat's
            // paired path shows it only at animation end.
            onShowFloatTitle(View.GONE);
        }
    }
}
