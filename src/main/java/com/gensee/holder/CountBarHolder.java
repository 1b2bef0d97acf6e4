/*
 * showCountRel shows or hides countRel and, when showing, posts one self-repeating runnable on
 * this holder's main-looper handler. Each run asks the SDK for the publish time asynchronously and
 * reschedules itself a second later; a successful answer is posted back to the handler before the
 * text view and RTLive are updated. Hiding or release removes the pending run.
 */
package com.gensee.holder;

import android.view.View;
import android.widget.TextView;

import com.gensee.core.RTLive;
import com.gensee.taskret.OnTaskRet;
import com.gensee.util.GenseeUtils;

import com.gensee.webcast.R;

/**
 * The publisher's live time inside its float bar (countRel). While shown it asks the room for the
 * publish time once a second, shows it and keeps it as the live's started time, which the
 * result page reads after the live ends.
 */
public class CountBarHolder extends BaseHolder {
    private View countRel;
    private TextView txtCountTime;
    private Runnable countRunnable;

    public CountBarHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initData(Object value) {
    }

    @Override
    protected void initComp(Object value) {
        countRel = findViewById(R.id.countRel);
        txtCountTime = (TextView) findViewById(R.id.txtCountTime);
    }

    @Override
    public void onClick(View v) {
    }

    public void showCountRel(boolean isShow) {
        if (countRel == null) {
            return;
        }
        countRel.setVisibility(isShow ? View.VISIBLE : View.GONE);
        // Removing any pending run first keeps a repeated show from starting a second one-second
        // loop.
        if (countRunnable != null) {
            removeCallbacks(countRunnable);
        }
        if (!isShow) {
            return;
        }
        // The runnable is built once and reused, so removeCallbacks finds the same instance that
        // was posted.
        if (countRunnable == null) {
            countRunnable = new Runnable() {
                @Override
                public void run() {
                    RTLive.getIns().getRtSdk().roomPublishTime(new OnTaskRet() {
                        @Override
                        public void onTaskRet(boolean ret, final int seconds, String desc) {
                            // A failed query leaves the last shown time in place; the loop goes
                            // on.
                            if (!ret) {
                                return;
                            }
                            // The text view and RTLive are updated through this handler's main
                            // looper.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    // The seconds are turned into milliseconds for
                                    // GenseeUtils.getTime, e.g. 90 s becomes 90000.
                                    String time = GenseeUtils.getTime(seconds * 1000);
                                    RTLive.getIns().setLiveStartedTime(time);
                                    txtCountTime.setText(time);
                                }
                            });
                        }
                    });
                    // The next query is scheduled without waiting for the answer, so queries go
                    // out once a second even when one is slow.
                    postDelayed(this, 1000);
                }
            };
        }
        post(countRunnable);
    }

    public void release() {
        // Only stops the loop; the bar keeps its visibility.
        if (countRunnable != null) {
            removeCallbacks(countRunnable);
        }
    }
}
