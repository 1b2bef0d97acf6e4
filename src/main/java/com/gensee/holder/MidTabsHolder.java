/*
 * Drives a three-tab switcher whose tabs are LinearLayouts, each with a Button as child 0. A click
 * on a tab is passed to an optional outside listener, its view id goes into activeTabId, and that
 * tab is highlighted. The id is saved to and restored from a Bundle. As the document listener, it
 * pulses the first tab's button on a page change while another tab is active and the host
 * activity's UI mode has the 0b100 bit set, and stops the pulse once either condition fails.
 */
package com.gensee.holder;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;

import com.gensee.glive.LiveAcitivity;
import com.gensee.webcast.R;

/**
 * 描述：视频<->文档切页 视图
 */

public class MidTabsHolder extends BaseHolder implements DocHolder.OnDocMidTabListener {
    public final static byte ACTIVE_TAB1 = 1;
    public final static byte ACTIVE_TAB2 = 2;
    public final static byte ACTIVE_TAB3 = 3;
    private final static String ACTIVE_ID = "activeid_key";

    private Button tab1;
    private Button tab2;
    private Button tab3;

    private LinearLayout lyTab1;
    private LinearLayout lyTab2;
    private LinearLayout lyTab3;

    /**
     * Holds the view id of the active tab layout (R.id.lyTab1, lyTab2 or lyTab3), not an
     * ACTIVE_TAB constant. It is what gets saved and what the animation checks compare against.
     */
    private int activeTabId;

    private View.OnClickListener mListener;

    /**
     * The current pulse on tab1, or null when none has started or it was cancelled.
     */
    private AnimatorSet aminmSet = null;

    public MidTabsHolder(LayoutInflater inflater, int layId, Object value) {
        super(inflater, layId, value);
    }

    public MidTabsHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    public void onClick(View v) {
        if(null != mListener) {
            mListener.onClick(v);
        }
        // Stored before highlighting because activeTab(View) first calls cancelAnimation, which
        // reads activeTabId, so switching to tab 1 stops a running pulse.
        activeTabId = v.getId();
        activeTab(v);
    }

    @Override
    protected void initData(Object value) {
    }

    @Override
    protected void initComp(Object value) {
        // The constructor value doubles as the outside click listener; any other value leaves
        // mListener null.
        if(value instanceof View.OnClickListener) {
            mListener = (View.OnClickListener) value;
        }

        tab1 = (Button) findViewById(R.id.btnTab1);
        tab2 = (Button) findViewById(R.id.btnTab2);
        tab3 = (Button) findViewById(R.id.btnTab3);

        lyTab1 = (LinearLayout) findViewById(R.id.lyTab1);
        lyTab2 = (LinearLayout) findViewById(R.id.lyTab2);
        lyTab3 = (LinearLayout) findViewById(R.id.lyTab3);

        // Clicks are taken on the layouts rather than the buttons, so v in onClick is a layout and
        // its id matches the lyTab ids.
        lyTab1.setOnClickListener(this);
        lyTab2.setOnClickListener(this);
        lyTab3.setOnClickListener(this);
    }

    @Override
    public void layout(Bundle saveInstance) {
        // A fresh start shows tab 1 titled from R.string.doc; restored tabs 2 and 3 keep their
        // current text.
        if(null == saveInstance) {
            activeTabId = R.id.lyTab1;
            activeTab(ACTIVE_TAB1, getString(R.string.doc));
        } else {
            activeTabId = saveInstance.getInt(ACTIVE_ID, R.id.lyTab1);
            switch (activeTabId) {
                case R.id.lyTab1:
                    activeTab(ACTIVE_TAB1, getString(R.string.doc));
                    break;
                case R.id.lyTab2:
                    activeTab(ACTIVE_TAB2, null);
                    break;
                case R.id.lyTab3:
                    activeTab(ACTIVE_TAB3, null);
                    break;
                // A saved id that matches no tab leaves the highlight unchanged, though
                // activeTabId keeps that id.
                default:
                    break;
            }
        }
    }

    @Override
    public void onSaveInstence(Bundle outState) {
        outState.putInt(ACTIVE_ID, activeTabId);
    }

    public void updateTabText(int tabId, String title) {
        switch (tabId) {
            case ACTIVE_TAB1:
                tab1.setText(title);
                break;
            case ACTIVE_TAB2:
                tab2.setText(title);
                break;
            case ACTIVE_TAB3:
                tab3.setText(title);
                break;
            default:
                break;
        }

        cancelAnimation();
    }

    private void activeTab(int tabId, String title) {

        if(tabId == ACTIVE_TAB1) {
            activeTab(lyTab1);
            if(null != title && !"".equals(title)) {
                tab1.setText(title);
            }
        } else if(tabId == ACTIVE_TAB2) {
            activeTab(lyTab2);
            if(null != title && !"".equals(title)) {
                tab2.setText(title);
            }
        } else if(tabId == ACTIVE_TAB3) {
            if(null != title && !"".equals(title)) {
                tab3.setText(title);
            }
            activeTab(lyTab3);
        }
    }

    private void activeTab(View activeTab) {
        cancelAnimation();
        activeTab(activeTab, lyTab1);
        activeTab(activeTab, lyTab2);
        activeTab(activeTab, lyTab3);
    }

    private void activeTab(View activeTab, LinearLayout loopTab) {
        int waitChange =  getContext().getResources().getColor(R.color.mid_tab_text_nor);
        int doneChange =  getContext().getResources().getColor(R.color.white);
        // The active tab is recoloured only if it was not already selected; every other tab is
        // deselected and given the normal colour each time.
        if(activeTab.equals(loopTab)) {
            if(!loopTab.isSelected()) {
                loopTab.setSelected(true);
                ((Button)loopTab.getChildAt(0)).setTextColor(doneChange);
            }
        }else {
            loopTab.setSelected(false);
            ((Button)loopTab.getChildAt(0)).setTextColor(waitChange);
        }
    }

    /**
     * Only clears the selected state; text colours and activeTabId stay as they were.
     */
    public void setTabsDefault() {
        lyTab1.setSelected(false);
        lyTab2.setSelected(false);
        lyTab3.setSelected(false);
    }

    @Override
    public void show(boolean show) {
        rootView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public int getAcitiveId() {
        return activeTabId;
    }

    private void startAnimation() {
        // A pulse already in progress is left alone, so repeated page changes do not restart it.
        if(null != aminmSet && (aminmSet.isRunning() || aminmSet.isStarted())) {
            return;
        }

        float scale = 1.2f;
        int waitChange =  getContext().getResources().getColor(R.color.mid_tab_text_nor);
        int doneChange =  getContext().getResources().getColor(R.color.white);
        // A repeat count of 2 plays each animator three times. With the 2000 ms set below, one
        // pulse lasts about 6 seconds, scaling tab1 from 1.0 to 1.2 and back while its text goes
        // normal, white, normal.
        int repeatCount = 2;


        ObjectAnimator bigX = ObjectAnimator.ofFloat(tab1, "scaleX", 1.0f, scale,1.0f);
        ObjectAnimator bigY = ObjectAnimator.ofFloat(tab1, "scaleY", 1.0f, scale,1.0f);
        ObjectAnimator bigColor = ObjectAnimator.ofObject(tab1, "textColor", new ArgbEvaluator(), waitChange, doneChange, waitChange);
        bigX.setRepeatCount(repeatCount);
        bigY.setRepeatCount(repeatCount);
        bigColor.setRepeatCount(repeatCount);

        aminmSet = new AnimatorSet();
        aminmSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            // On cancel the button returns to normal scale, and to white if tab 1 is now active or
            // to the normal colour otherwise, so no half-finished frame stays visible.
            @Override
            public void onAnimationCancel(Animator animation) {
                tab1.setScaleX(1.0f);
                tab1.setScaleY(1.0f);
                tab1.setTextColor(activeTabId == R.id.lyTab1?doneChange:waitChange);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        aminmSet.setInterpolator(new AccelerateDecelerateInterpolator());
        aminmSet.playTogether(bigX, bigY, bigColor);
        aminmSet.setDuration(2000);
        aminmSet.start();
    }

    private void cancelAnimation() {
        // Assumes the button's context is a LiveAcitivity; any other context makes this cast
        // throw.
        int uiMode = ((LiveAcitivity) tab1.getContext()).getUIMode();
        // Cancels only when tab 1 is active or the 0b100 bit is clear; otherwise a running pulse
        // keeps playing.
        if(activeTabId == R.id.lyTab1 ||  ((uiMode & 0b100) != 0b100)) {
            if(null != aminmSet) {
                aminmSet.cancel();
                aminmSet = null;
            }
        }
    }

    @Override
    public void onDocGotoPage() {
        int uiMode = ((LiveAcitivity) tab1.getContext()).getUIMode();
        // The exact complement of the cancel condition. For example, activeTabId lyTab2 with the
        // bit set starts the pulse, while lyTab1 or a clear bit cancels it.
        if(activeTabId != R.id.lyTab1 && ((uiMode & 0b100) == 0b100)) {
            startAnimation();
        }else {
            cancelAnimation();
        }
    }
}
