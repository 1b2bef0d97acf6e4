/*
 * Shows messages along the top of the screen. Chat broadcast messages appear in a scrolling system
 * strip that slides in from above and hides when the scroll view calls scrollClose. A Q&A
 * "replying" notice stays up until onQaReplyStop. Both strips sit inside rootView, which is made
 * visible whenever either one shows but is never hidden here.
 */
package com.gensee.holder.topmessage;

import android.app.Activity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.gensee.holder.BaseHolder;
import com.gensee.holder.chat.impl.ChatImpl;
import com.gensee.holder.qa.impl.QaImpl;
import com.gensee.view.AutoScrollTextView;
import com.gensee.view.QaScrollTextView;
import com.gensee.webcast.R;

/**
 * 顶部消息提示
 *
 */
public class TopMsgTipHolder extends BaseHolder implements ChatImpl.OnChatTopMsgTipListener,
                                                           AutoScrollTextView.OnAutoScrollTextViewListener,
                                                           QaImpl.OnQaTopMsgTipListener {

    /**
     * The system and Q&A strips are shown and hidden independently of each other.
     */
    private LinearLayout lySysMsg, lyQaMsg;
    private AutoScrollTextView tvSysMsg;
    private QaScrollTextView tvQaMsg;

    public TopMsgTipHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initData(Object value) {

    }

    @Override
    protected void initComp(Object value) {
        lySysMsg = (LinearLayout) findViewById(R.id.sys_msg_tip_ly);
        tvSysMsg = (AutoScrollTextView) findViewById(R.id.sys_msg_content_tv);
        tvSysMsg.setOnAutoScrollTextViewListener(this);
        // Set up with empty text at creation, so the scroll view is ready before the first
        // broadcast arrives.
        tvSysMsg.initScrollTextView(((Activity) getContext()).getWindowManager(), "",
                getContext().getResources().getColor(R.color.msg_content));

        lyQaMsg = (LinearLayout) findViewById(R.id.qa_msg_tip_ly);
        tvQaMsg = (QaScrollTextView) findViewById(R.id.qa_msg_content_tv);
    }

    /**
     * Each broadcast replaces the current text and starts the slide-in again, even when the strip
     * is already visible.
     */
    @Override
    public void onBraodcastMsg(final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                if (rootView.getVisibility() != View.VISIBLE) {
                    rootView.setVisibility(View.VISIBLE);
                }

                if (lySysMsg.getVisibility() != View.VISIBLE) {
                    lySysMsg.setVisibility(View.VISIBLE);
                }

                tvSysMsg.initScrollTextView(((Activity) getContext()).getWindowManager(),
                        msg, getContext().getResources().getColor(R.color.msg_content));

                enter(lySysMsg);
            }
        });
    }

    private void enter(View view){
        // The view starts one full height above its place and slides down to offset 0 over 1000
        // ms; if the view has not been laid out yet, its height is 0 and nothing visibly moves.
        TranslateAnimation animation = new TranslateAnimation(0, 0, -view.getHeight(), 0);
        animation.setDuration(1000);
        view.setAnimation(animation);
        animation.startNow();
    }

    @Override
    public void onPrivateMsg(String pmsg) {

    }

    @Override
    public void onQaReplying(final String nickName) {
        post(new Runnable() {
            @Override
            public void run() {
                if (rootView.getVisibility() != View.VISIBLE) {
                    rootView.setVisibility(View.VISIBLE);
                }

                if(lyQaMsg.getVisibility() != View.VISIBLE){
                    lyQaMsg.setVisibility(View.VISIBLE);
                }

                // The text is the nickname in double quotes followed by the qa_replying string,
                // and a new call replaces the previous name.
                tvQaMsg.initScrollTextView(((Activity) getContext()).getWindowManager(),
                        "\"" + nickName + "\"" + getString(R.string.qa_replying),
                        getContext().getResources().getColor(R.color.msg_content));
            }
        });
    }

    @Override
    public void onQaReplyStop() {
        post(new Runnable() {
            @Override
            public void run() {

                // Closes the Q&A scroll view and hides the strip only while it is not already
                // GONE, so repeated stop calls do nothing.
                if (lyQaMsg.getVisibility() != View.GONE) {
                    tvQaMsg.close();
                    lyQaMsg.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Unlike the other callbacks this is not posted, so it runs on the caller's thread; only the
     * system strip is hidden and rootView stays visible.
     */
    @Override
    public void scrollClose() {
        lySysMsg.setVisibility(View.GONE);
    }
}
