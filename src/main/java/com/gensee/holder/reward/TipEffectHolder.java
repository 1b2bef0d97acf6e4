/*
 * Queues banner texts and shows them one at a time. showTipEffect posts to the UI thread, where
 * isShowing decides between queueing and showing. display fades the banner in and schedules
 * nextRunnable, which shows the next queued text or hides the banner and clears isShowing.
 */
package com.gensee.holder.reward;

import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.gensee.holder.BaseHolder;
import com.gensee.webcast.R;

import java.util.LinkedList;
import java.util.Queue;

/**
 * The "X tipped" banner over the video. Tips arriving while one shows wait in turn; each stays
 * for three seconds.
 */
public class TipEffectHolder extends BaseHolder {
    private static final long SHOW_TIME = 3000;

    private TextView tvTipEffect;
    private Queue<String> tipQueue;
    private boolean isShowing;

    /**
     * Drives the chain: each run either displays the next text, which schedules this runnable
     * again, or ends the chain.
     */
    private final Runnable nextRunnable = new Runnable() {
        @Override
        public void run() {
            String next = tipQueue.poll();
            if (next != null) {
                display(next);
            } else {
                isShowing = false;
                show(false);
            }
        }
    };

    public TipEffectHolder(View rootView, Object param) {
        super(rootView, param);
    }

    @Override
    protected void initComp(Object param) {
        tvTipEffect = (TextView) findViewById(R.id.tip_effect_tv);
        tipQueue = new LinkedList<>();
        rootView.setVisibility(View.GONE);
    }

    @Override
    protected void initData(Object param) {

    }

    public void showTipEffect(final String text) {
        post(() -> {
            // The flag and the queue are only touched in posted code on the view's thread, so
            // these reads and writes never overlap.
            if (isShowing) {
                tipQueue.offer(text);
            } else {
                isShowing = true;
                display(text);
            }
        });
    }

    private void display(String text) {
        tvTipEffect.setText(text);
        show(true);
        // The fade-in takes 300 ms of the 3000 ms; there is no fade-out, so the banner goes at
        // once.
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(300);
        rootView.startAnimation(fadeIn);
        postDelayed(nextRunnable, SHOW_TIME);
    }

    public void showFullScreen() {
        // Full screen and normal differ only in text size, 18 sp against 14 sp.
        tvTipEffect.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    }

    public void showNormal() {
        tvTipEffect.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }

    @Override
    public void onClick(View v) {

    }
}
