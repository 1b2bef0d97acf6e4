/*
 * Shows the live room's attendee count and elapsed published time and opens the chat input dialog
 * from the chat button. The count arrives through the RTLive user-count callback registered in
 * initComp, and each new value is applied through the holder's post queue. The time is polled by a
 * self-rescheduling runnable that showTime starts and stops. Each reply is turned into a time
 * string that is put on the label and also stored on RTLive.
 */
package com.gensee.holder.bottom;

import android.view.View;
import android.widget.TextView;

import com.gensee.core.RTLive;
import com.gensee.holder.BaseHolder;
import com.gensee.taskret.OnTaskRet;
import com.gensee.util.GenseeUtils;
import com.gensee.view.CustomInputDialog;
import com.gensee.webcast.R;

/**
 * Bottom bar of the landscape video room: the attendee count, the elapsed live time and the chat
 * button, which opens the chat input dialog.
 */
public class PureVideoBottomHolder extends BaseHolder implements RTLive.OnUserCountChangeListener {
    private TextView tvRoomUsers;
    private TextView tvLiveTime;
    private Runnable showTimeRunnable;

    public PureVideoBottomHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initComp(Object value) {
        tvRoomUsers = (TextView) findViewById(R.id.tv_room_users);
        tvLiveTime = (TextView) findViewById(R.id.live_started_time);
        findViewById(R.id.iv_chat).setOnClickListener(this);
        // Registered once per holder here. onUserCountChange may then fire on whatever thread the
        // engine uses, which is why it posts.
        RTLive.getIns().addOnUserCountChangeListener(this);
    }

    @Override
    protected void initData(Object value) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_chat) {
            new CustomInputDialog.Builder(getContext()).create().show();
        }
    }

    @Override
    public void onUserCountChange(final String userCount) {
        // The TextView is touched only inside the posted runnable, never on the callback's own
        // thread.
        post(new Runnable() {
            @Override
            public void run() {
                tvRoomUsers.setText(userCount);
            }
        });
    }

    /**
     * Polls the published time once a second; the reply is in seconds. false only stops the poll.
     */
    public void showTime(boolean isShow) {
        // A pending tick is always removed first, so calling showTime(true) twice restarts one
        // loop instead of running two side by side.
        if (showTimeRunnable != null) {
            removeCallbacks(showTimeRunnable);
        }
        if (!isShow) {
            return;
        }
        showTimeRunnable = new Runnable() {
            @Override
            public void run() {
                // The request is asynchronous: the label changes whenever the reply lands,
                // possibly after the next tick has been posted.
                RTLive.getIns().getRtSdk().roomPublishTime(new OnTaskRet() {
                    @Override
                    public void onTaskRet(boolean ret, final int id, String desc) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // id carries seconds, and getTime is given milliseconds, e.g. 125
                                // becomes 125000.
                                String time = GenseeUtils.getTime(id * 1000);
                                RTLive.getIns().setLiveStartedTime(time);
                                tvLiveTime.setText(time);
                            }
                        });
                    }
                });
                // The tick reschedules itself without waiting for the reply, so polling continues
                // until showTime(false) removes it.
                postDelayed(this, 1000);
            }
        };
        post(showTimeRunnable);
    }
}
