package com.gensee.holder.midtab;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.gensee.glive.live.LiveAcitivity;
import com.gensee.holder.doc.ReceiverLiveDocHolder;
import com.gensee.holder.medalpraise.medal.OnCheckSelectDocTabListener;
import com.gensee.webcast.R;

/**
 * The live room's tabs: 1 video or doc (whichever is not on top), 2 chat, 3 Q&A, 4 introduction
 * and 5 users (shown only when the room allows it). A page turn of the doc while another tab is
 * open makes tab 1 pulse.
 */
public class LiveMidTabsHolder extends MidTabsHolder implements ReceiverLiveDocHolder.OnDocMidTabListener,
        OnCheckSelectDocTabListener {
    public static final byte ACTIVE_TAB5 = 5;
    protected Button tab5;
    protected RelativeLayout lyTab5;
    private AnimatorSet aminmSet = null;

    public LiveMidTabsHolder(View rootView, Object data) {
        super(rootView, data);
    }

    @Override
    protected void initComp(Object listener) {
        super.initComp(listener);
        tab5 = (Button) findViewById(R.id.btnTab5);
        lyTab5 = (RelativeLayout) findViewById(R.id.lyTab5);
        lyTab5.setOnClickListener(this);
    }

    @Override
    public void layout(Bundle bundle) {
        if (null != bundle && bundle.getInt(ACTIVE_ID, R.id.lyTab1) == R.id.lyTab5) {
            onClick(lyTab5);
            return;
        }
        super.layout(bundle);
    }

    public void showTab5(boolean isShow) {
        lyTab5.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateTabText(int tabId, String string) {
        if (tabId == ACTIVE_TAB5) {
            tab5.setText(string);
        }
        super.updateTabText(tabId, string);
    }

    @Override
    protected void activeTab(View view) {
        super.activeTab(view);
        if (lyTab5 != null) {
            activeTab(view, lyTab5);
        }
    }

    @Override
    public void setTabsDefault() {
        super.setTabsDefault();
        lyTab5.setSelected(false);
    }

    private int getUIMode() {
        return ((LiveAcitivity) tab1.getContext()).getUIMode();
    }

    private void startAnimation() {
        // A set that is still running is left alone, so repeated page turns never restart or stack
        // the pulse.
        if (null != aminmSet && (aminmSet.isRunning() || aminmSet.isStarted())) {
            return;
        }
        float scale = 1.2f;
        int waitChange = getContext().getResources().getColor(R.color.mid_tab_text_nor);
        int doneChange = getContext().getResources().getColor(R.color.white);
        // With two repeats each animator plays three passes of 2000 ms, about 6 s in total.
        int repeatCount = 2;
        ObjectAnimator bigX = ObjectAnimator.ofFloat(tab1, "scaleX", 1.0f, scale, 1.0f);
        ObjectAnimator bigY = ObjectAnimator.ofFloat(tab1, "scaleY", 1.0f, scale, 1.0f);
        ObjectAnimator bigColor = ObjectAnimator.ofObject(tab1, "textColor", new ArgbEvaluator(), waitChange, doneChange, waitChange);
        bigX.setRepeatCount(repeatCount);
        bigY.setRepeatCount(repeatCount);
        bigColor.setRepeatCount(repeatCount);
        // The tab's own colour list (selected or not) comes back when the pulse ends.
        final ColorStateList tabColors = tab1.getTextColors();
        aminmSet = new AnimatorSet();
        aminmSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                tab1.setScaleX(1.0f);
                tab1.setScaleY(1.0f);
                tab1.setTextColor(tabColors);
            }
        });
        aminmSet.setInterpolator(new AccelerateDecelerateInterpolator());
        aminmSet.playTogether(bigX, bigY, bigColor);
        aminmSet.setDuration(2000);
        aminmSet.start();
    }

    /**
     * The pulse stops once tab 1 is opened or the doc is no longer the content of tab 1 (bit 4
     * of the UI mode clear).
     */
    @Override
    protected void cancelAnimation() {
        if (null == aminmSet || null == tab1) {
            return;
        }
        if (activeTabId == R.id.lyTab1 || (getUIMode() & 4) != 4) {
            aminmSet.cancel();
            aminmSet = null;
        }
    }

    @Override
    public void onDocGotoPage() {
        if (activeTabId != R.id.lyTab1 && (getUIMode() & 4) == 4) {
            startAnimation();
        } else {
            cancelAnimation();
        }
    }

    /**
     * True unless the chat or Q&A tab is open; the medal strip shows only with those two.
     */
    @Override
    public boolean isSelectDocOrUserTab() {
        return activeTabId != R.id.lyTab2 && activeTabId != R.id.lyTab3;
    }
}
