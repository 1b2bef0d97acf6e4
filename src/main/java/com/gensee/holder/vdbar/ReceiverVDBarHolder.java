/*
 * Drives the receiver's floating right-hand button bar. initComp wires the full-screen,
 * content-switch, reward, chat and danmaku buttons, and showNorBtn and showFullBtn then switch
 * between a normal set and a full-screen set, recording which one is active in isFullScreen.
 * Clicks are forwarded to an OnVdBarListener, except reward, which calls the hosting
 * BaseLiveActivity. The RTLive availability flags gate the danmaku and reward buttons each time
 * those buttons are shown. initComp also registers the holder with the activity for danmaku show
 * events, and resetStatus removes that registration and detaches every click handler.
 */
package com.gensee.holder.vdbar;

import android.view.View;
import android.widget.ImageView;

import com.gensee.core.RTLive;
import com.gensee.glive.live.BaseLiveActivity;
import com.gensee.holder.HandHolder;
import com.gensee.utils.GenseeLog;
import com.gensee.view.Danmaku;
import com.gensee.webcast.R;

public abstract class ReceiverVDBarHolder extends VDBarHolder implements Danmaku.OnShowDanmakuListener, HandHolder.OnHandHolderListener {

    /**
     * Created in initComp on rightBar with this holder as its listener, so hand selection reaches
     * onImageHandSelect. It is null before initComp, which the forwarding methods check.
     */
    private HandHolder mHandHolder;
    protected ImageView imgSwitchDanmaku;
    private ImageView imgFullScreen;
    private ImageView imgContentSwitch;
    private ImageView imgReward;
    private ImageView imgStartChat;
    /**
     * Set only by showNorBtn (false) and showFullBtn (true); onBarrageEnabel reads it to decide
     * whether a barrage change may touch the danmaku button.
     */
    private boolean isFullScreen;
    /**
     * Optional relDef view; it may be null when the layout lacks it, which showDefView tolerates.
     */
    private View defView;
    protected OnVdBarListener onVdBarListener;

    public interface OnVdBarListener {
        void onContentSwitchClick();
        void onSwitchToFullScreen();
        void onShowInputDialog();
        void onShowDanmu(boolean enable);
        void onShowFloatTitle(int visibility);
    }

    public void setOnVdBarListener(OnVdBarListener onVdBarListener) {
        this.onVdBarListener = onVdBarListener;
    }

    public ReceiverVDBarHolder(View parentView, Object obj) {
        super(parentView, obj);
    }

    public void setImageHandVisible(boolean isVisible) {
        if (mHandHolder != null) {
            mHandHolder.setImageHandVisible(isVisible);
        }
    }

    /**
     * A hand selection is treated like the full-screen click, through delayDismissFloatBtns.
     */
    @Override
    public void onImageHandSelect() {
        delayDismissFloatBtns();
    }

    @Override
    protected void initData(Object obj) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgSwitchDanmaku:
                // Toggles from the current selection and reports the new state. For example, an
                // unselected button becomes selected and the listener gets onShowDanmu(true). The
                // button's selection changes even with no listener.
                boolean isSelected = imgSwitchDanmaku.isSelected();
                imgSwitchDanmaku.setSelected(!isSelected);
                if (onVdBarListener != null) {
                    onVdBarListener.onShowDanmu(!isSelected);
                }
                break;
            // The listener runs before delayDismissFloatBtns; unlike the reward and chat cases,
            // this case does not call dismisssFloatBtns.
            case R.id.imgSwitchScreen:
                if (onVdBarListener != null) {
                    onVdBarListener.onSwitchToFullScreen();
                }
                delayDismissFloatBtns();
                break;
            case R.id.imgSwitchContent:
                dismissOwnBtn();
                if (onVdBarListener != null) {
                    onVdBarListener.onContentSwitchClick();
                }
                break;
            // Assumes the context is a BaseLiveActivity; any other context makes the cast throw a
            // ClassCastException.
            case R.id.imgReward:
                ((BaseLiveActivity) getContext()).onRewardBtnOnclick();
                dismisssFloatBtns();
                break;
            case R.id.imgStartChat:
                if (onVdBarListener != null) {
                    onVdBarListener.onShowInputDialog();
                }
                dismisssFloatBtns();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initComp(Object obj) {
        // The base initialization runs first because the lookups below read rightBar, which this
        // method never assigns.
        super.initComp(obj);
        mHandHolder = new HandHolder(rightBar, this);
        // The full-screen, chat and danmaku buttons are dereferenced without null checks, so the
        // layout must contain them; the content-switch and reward buttons are optional.
        imgFullScreen = (ImageView) rightBar.findViewById(R.id.imgSwitchScreen);
        imgFullScreen.setOnClickListener(this);

        imgContentSwitch = (ImageView) rightBar.findViewById(R.id.imgSwitchContent);
        if (imgContentSwitch != null) {
            imgContentSwitch.setOnClickListener(this);
        }

        imgReward = (ImageView) rightBar.findViewById(R.id.imgReward);
        if (imgReward != null) {
            imgReward.setOnClickListener(this);
        }

        imgStartChat = (ImageView) rightBar.findViewById(R.id.imgStartChat);
        imgStartChat.setOnClickListener(this);

        imgSwitchDanmaku = (ImageView) rightBar.findViewById(R.id.imgSwitchDanmaku);
        imgSwitchDanmaku.setOnClickListener(this);
        // Initial visibility follows only the barrage flag; showNorBtn and showFullBtn later
        // re-evaluate it together with the mode.
        imgSwitchDanmaku.setVisibility(RTLive.getIns().isbBarrageEnable() ? View.VISIBLE : View.GONE);

        // Looked up from the holder's own view rather than from rightBar; the danmaku listener
        // registered next is removed again in resetStatus.
        defView = findViewById(R.id.relDef);
        ((BaseLiveActivity) getContext()).addDanmakuShowListener(this);

    }

    protected void showNorBtn(boolean isText, boolean showfull) {
        // The hand shows only in text mode of a started live; for example, a started live with
        // isText false hides it.
        setImageHandVisible(RTLive.getIns().isLiveStart() && isText);

        if (imgContentSwitch != null) {
            imgContentSwitch.setVisibility(View.GONE);
        }

        // Normal mode hides reward, chat and danmaku and shows an unselected full-screen button.
        showImgRewardBtn(false);
        imgFullScreen.setVisibility(View.VISIBLE);
        imgFullScreen.setSelected(false);

        imgStartChat.setVisibility(View.GONE);

        setDanmakuBtnVisibility(false);

        isFullScreen = false;

    }

    /**
     * Subclass hooks; onClick notifies onVdBarListener and does not call these.
     */
    protected abstract void onSwitchToFullScreen();

    protected abstract void onContentSwitchClick();

    protected void showFullBtn() {
        // Full-screen mode shows the hand whenever the live has started, regardless of text mode.
        setImageHandVisible(RTLive.getIns().isLiveStart());

        if (imgContentSwitch != null) {
            imgContentSwitch.setVisibility(View.VISIBLE);
        }

        // Reward and danmaku still depend on their RTLive flags, so either may stay hidden here.
        showImgRewardBtn(true);
        imgFullScreen.setVisibility(View.VISIBLE);
        imgFullScreen.setSelected(true);

        imgStartChat.setVisibility(View.VISIBLE);

        setDanmakuBtnVisibility(true);

        isFullScreen = true;
    }

    public void setDanmakuBtnVisibility(boolean on) {
        // Both conditions must hold; for example, on=true with barrage disabled gives GONE.
        if (on && RTLive.getIns().isbBarrageEnable()) {
            imgSwitchDanmaku.setVisibility(View.VISIBLE);
        } else {
            imgSwitchDanmaku.setVisibility(View.GONE);
        }
    }

    public void showImageFullScreen(boolean isShow) {
        imgFullScreen.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void selectImgFullScreen(boolean isSelected) {
        imgFullScreen.setSelected(isSelected);
    }

    @Override
    protected void onShowFloatTitle(int right) {
        // NOP
    }

    public void updateHand(final String uuid, final boolean isWebRaiseHand) {
        if (mHandHolder != null) {
            mHandHolder.updateHand(uuid, isWebRaiseHand);
        }
    }

    public void showDefView(boolean isShow) {
        GenseeLog.d("ReceiverVDBarHolder showDefView isShow = " + isShow);
        // Visibility is changed only when it differs; a missing defView makes this a no-op.
        if (null != defView) {
            if (isShow) {
                if (defView.getVisibility() != View.VISIBLE)
                    defView.setVisibility(View.VISIBLE);
            } else {
                if (defView.getVisibility() != View.GONE)
                    defView.setVisibility(View.GONE);
            }
        }

    }

    private void showImgRewardBtn(boolean enable) {
        if (imgReward != null) {
            imgReward.setVisibility(enable && RTLive.getIns().isDashangEnable() ? View.VISIBLE : View.GONE);
        }
    }

    public void showImgContentSwitchBtn(boolean isShow) {
        if (imgContentSwitch != null) {
            imgContentSwitch.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public void onBarrageEnabel(boolean enable) {
        // Outside full screen the change is ignored; the next showFullBtn reapplies the flag
        // through setDanmakuBtnVisibility.
        if (isFullScreen) {
            imgSwitchDanmaku.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    public void onDashangEnable(final boolean enable) {
        // Deferred through post; visibility comes from enable alone, without checking
        // isFullScreen.
        post(new Runnable() {
            @Override
            public void run() {
                if (imgReward != null) {
                    imgReward.setVisibility(enable ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    public void showDanmaku(boolean isShow) {
        // Syncs the selection from outside danmaku state without notifying onVdBarListener, unlike
        // the click path.
        imgSwitchDanmaku.setSelected(isShow);
    }

    public void resetStatus() {
        ((BaseLiveActivity) getContext()).removeDanmakuShowListener(this);
        // The null checks let this run even if initComp never found a view; the danmaku listener
        // was removed just before.
        if (imgFullScreen != null) {
            imgFullScreen.setOnClickListener(null);
        }
        if (imgContentSwitch != null) {
            imgContentSwitch.setOnClickListener(null);
        }
        if (imgReward != null) {
            imgReward.setOnClickListener(null);
        }
        if (imgStartChat != null) {
            imgStartChat.setOnClickListener(null);
        }

        if (imgSwitchDanmaku != null) {
            imgSwitchDanmaku.setOnClickListener(null);
        }
    }
}
