/*
 * Builds the viewer's doc holder on the live doc base. It creates the bar and forwards the bar's
 * full-screen, content-switch and float-title events to the IVDClickListener under TYPE_DOC. Chat
 * input and danmaku go to the hosting LiveAcitivity. Each screen size change recomputes the float
 * button location and the open-video button from the listener's UI mode and top state, and page
 * turns go to an optional OnDocMidTabListener.
 */
package com.gensee.holder.doc;

import android.view.View;

import com.gensee.core.RTLive;
import com.gensee.glive.live.LiveAcitivity;
import com.gensee.holder.IVDClickListener;
import com.gensee.holder.topfloat.LiveTopFloatHolder;
import com.gensee.holder.vdbar.ReceiverVDBarHolder;
import com.gensee.holder.vdbar.VDBarHolder;
import com.gensee.view.CustomRelativeLayout;
import com.gensee.webcast.R;

/**
 * Holder for the viewer's document view. Its bar holds the hand and full screen in the normal
 * layout and the content switch, reward, chat and danmaku in full screen. A page turn is told to
 * the tabs; the "open video" button brings the video on top while the doc is there.
 */
public class ReceiverLiveDocHolder extends AbstractLiveDocHolder
        implements ReceiverVDBarHolder.OnVdBarListener, CustomRelativeLayout.OnScreenSizeChangeListener {

    private View imgOpenVideo;
    private OnDocMidTabListener onDocMidTabListener;

    public ReceiverLiveDocHolder(View rootView, Object value) {
        super(rootView, value);
    }

    public void setOnDocMidTabListener(OnDocMidTabListener onDocMidTabListener) {
        this.onDocMidTabListener = onDocMidTabListener;
    }

    @Override
    protected void initComp(Object value) {
        super.initComp(value);
        imgOpenVideo = findViewById(R.id.imgOpenVideo);
        imgOpenVideo.setOnClickListener(this);
    }

    @Override
    protected VDBarHolder createBarHolder() {
        // The bar's own full-screen and content-switch hooks stay empty, because those events
        // reach this holder through setOnVdBarListener below; the float-title hook calls the outer
        // method directly.
        ReceiverVDBarHolder bar = new ReceiverVDBarHolder(rootView, null) {
            @Override
            protected void onSwitchToFullScreen() {
            }

            @Override
            protected void onContentSwitchClick() {
            }

            @Override
            protected void onShowFloatTitle(int visibility) {
                ReceiverLiveDocHolder.this.onShowFloatTitle(visibility);
            }
        };
        bar.setOnVdBarListener(this);
        return bar;
    }

    @Override
    public void onClick(View v) {
        // Only a LiveTopFloatHolder listener can swap the contents; with any other listener, or
        // none, the tap does nothing.
        if (v.getId() == R.id.imgOpenVideo && listener instanceof LiveTopFloatHolder) {
            ((LiveTopFloatHolder) listener).onItemSwitch();
        }
    }

    /**
     * The "open video" button shows while the doc is on top of the normal layout and a video
     * plays.
     */
    public void setImgOpenVideoStatus() {
        // Bit 0 of the UI mode marks full screen. Mode 5 gives 5 & 1 = 1, so the button hides;
        // mode 4 gives 0, so it shows if the doc is on top and a video has started.
        boolean isDocTop = listener != null && (listener.getUIMode() & 1) != 1
                && listener.isTop(IVDClickListener.TYPE_DOC);
        imgOpenVideo.setVisibility(isDocTop && RTLive.getIns().isVideoStart() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPageShown() {
        // With no tab listener set, a page turn is ignored.
        if (onDocMidTabListener != null) {
            onDocMidTabListener.onDocGotoPage();
        }
    }

    public interface OnDocMidTabListener {
        void onDocGotoPage();
    }

    @Override
    public void onDashangEnable(boolean enable) {
        ((ReceiverVDBarHolder) barHolder).onDashangEnable(enable);
    }

    @Override
    public void release() {
        // The cast below holds because createBarHolder builds a ReceiverVDBarHolder;
        // onDashangEnable relies on the same thing.
        super.release();
        ((ReceiverVDBarHolder) barHolder).resetStatus();
    }

    @Override
    public void onScreenSizeChange(int width, int height) {
        if (listener == null) {
            // Without a layout listener the mode and top state are unknown, so nothing is moved.
            return;
        }
        if ((listener.getUIMode() & 1) == 1) {
            showDocFloatBtn(IVDClickListener.LOC_FULL);
        } else {
            showDocFloatBtn(listener.isTop(IVDClickListener.TYPE_DOC)
                    ? IVDClickListener.LOC_NOR_TOP : IVDClickListener.LOC_NOR_BOTTOM);
        }
        // Rechecked on every size change, because moving between full and normal layout changes
        // whether the button may show.
        setImgOpenVideoStatus();
    }

    @Override
    public void onContentSwitchClick() {
        if (listener != null) {
            listener.onFullContentSwitch(IVDClickListener.TYPE_DOC);
        }
    }

    @Override
    public void onShowFloatTitle(int visibility) {
        if (listener != null) {
            listener.onFloatBtnShow(IVDClickListener.TYPE_DOC, visibility);
        }
    }

    @Override
    public void onSwitchToFullScreen() {
        if (listener != null) {
            listener.onSwitchToFull(IVDClickListener.TYPE_DOC);
        }
    }

    /**
     * Assumes the holder lives inside a LiveAcitivity; any other context makes the cast fail, and
     * onShowDanmu depends on the same thing.
     */
    @Override
    public void onShowInputDialog() {
        ((LiveAcitivity) getContext()).showInputDialog();
    }

    @Override
    public void onShowDanmu(boolean enable) {
        ((LiveAcitivity) getContext()).showDanmaku(enable);
    }
}
