/*
 * List of the current user's own questions, shown inside QaHolder when "only me" is checked.
 * QaHolder drives it by calling refreshMsg with code 20002, 20006, 20007 or 20008, which
 * BaseQaHolder.onMessage applies. Pull-to-refresh and load-more go to QaMsgQueue's self methods
 * with the user's id. Voice-reply values and answer expand state are not kept here; they are read
 * from and written to the OnQaSelfListener, which must be set for them to work.
 */
package com.gensee.holder.qa;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.gensee.core.RTLive;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.holder.qa.impl.QaAdapter;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.routine.UserInfo;
import com.gensee.utils.ThreadPool;

import java.util.List;

public class QaSelfHolder extends BaseQaHolder implements QaAdapter.OnQaAdapterListener {


    /**
     * While null, voice values read as 0, answers read as collapsed and expand changes are
     * dropped.
     */
    private OnQaSelfListener onQaSelfListener;
    public void setOnQaSelfListener(OnQaSelfListener onQaSelfListener){
        this.onQaSelfListener = onQaSelfListener;
    }

    public QaSelfHolder(View rootView, Object value) {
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
        super.initComp(value);
        adapter = new QaAdapter();
        adapter.setOnQaAdapterListener(this);
        lvChat.setAdapter(adapter);
    }

    /**
     * Public counterpart of QaHolder's private refreshMsg; the bundle key must stay "QALATEST" to
     * match onMessage.
     */
    public void refreshMsg(int what,List<RtQaMsg> msgList, boolean bLatest) {
        Message message = new Message();
        message.obj = msgList;
        message.what = what;
        Bundle bundle = new Bundle();
        bundle.putBoolean("QALATEST", bLatest);
        message.setData(bundle);
        sendMessage(message);
    }

    @Override
    public byte getVoiceReplyVlaue(String questionId) {
        return onQaSelfListener == null ? 0 : onQaSelfListener.getVoiceReplyVlaue(questionId);
    }

    @Override
    public int getLvWidth() {
        return lvChat.getWidth();
    }

    @Override
    public void notifyView(int position,final int nHeight) {
        // Same rule as in QaHolder: scrolls only when the row sits just above the last visible
        // position.
        if(position + 1 == lvChat.getLastVisiblePosition()){
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    lvChat.smoothScrollBy(nHeight, 200);
                }
            },200);
        }
    }

    @Override
    public boolean isAnswerExpand(String answerId) {
        return onQaSelfListener == null ? false : onQaSelfListener.isAnswerExpand(answerId);
    }

    @Override
    public void setAnswerExpand(String answerId, boolean isExpand) {
        if(onQaSelfListener != null) {
            onQaSelfListener.setAnswerExpand(answerId, isExpand);
        }
    }

    @Override
    public void show(boolean isShow) {
        rootView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if(isShow){
            // Marks the list as at the bottom when it is shown, so the next notifyData bottom
            // check scrolls to the newest row.
            setLvBottom(true);
        }
    }

    @Override
    public void refresh() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UserInfo self = RTLive.getIns().getSelf();
                // -1L is sent when the current user is unknown.
                QaMsgQueue.getIns().onSelfMessageFresh(self == null ?-1L:self.getId());
            }
        });
    }

    @Override
    public void loadMore() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UserInfo self = RTLive.getIns().getSelf();

                QaMsgQueue.getIns().onSelfMessageLoadMore(self == null ?-1L:self.getId());
            }
        });
    }

    public interface OnQaSelfListener{
        byte getVoiceReplyVlaue(String questionId);
        boolean isAnswerExpand(String answerId);
        void setAnswerExpand(String answerId, boolean isExpand);
    }
}
