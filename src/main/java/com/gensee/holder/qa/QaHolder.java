/*
 * Main question-and-answer panel. It takes message lists from the QaMsgQueue singleton as listener
 * callbacks and wraps each one in a coded Message that BaseQaHolder.onMessage applies to the
 * adapter; "only me" lists are forwarded to a nested QaSelfHolder. User actions from the input bar
 * and the adapter (send, refresh, load more, cancel, the only-me toggle) go to QaImpl or run on
 * ThreadPool against QaMsgQueue. Answer expand state and voice-reply values live here and reach
 * the self holder through OnQaSelfListener, so both lists show the same state. The input bar's
 * actions reach this holder only after setQcInputBottomHolder registers it.
 */
package com.gensee.holder.qa;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.gensee.core.RTLive;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.holder.InputBottomHolder;
import com.gensee.holder.bottom.QcInputBottomHolder;
import com.gensee.holder.qa.impl.QaAdapter;
import com.gensee.holder.qa.impl.QaImpl;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.routine.UserInfo;
import com.gensee.utils.ThreadPool;
import com.gensee.webcast.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 问答
 */
public class QaHolder extends BaseQaHolder implements QaMsgQueue.OnQaHolderListener,
        InputBottomHolder.OnQaBottomListener,QaImpl.OnQaVoiceReplyListener,QaAdapter.OnQaAdapterListener,QaSelfHolder.OnQaSelfListener{

    /**
     * Taken from the constructor's value and may be null; when it is, sending is skipped and
     * voice-reply lookups return 0.
     */
    private QaImpl qaImpl;
    private Map<String,Boolean> answerExpandMap;    //key:answerId  value:是否展开answer
    public QaHolder(View rootView, Object value) {
        super(rootView, value);
        // A non-null value that is not a QaImpl makes this cast throw.
        qaImpl = (QaImpl) value;
        // Registers with the singleton queue so that its list callbacks land in this holder.
        QaMsgQueue.getIns().setOnQaHolderListener(this);
        if (qaImpl != null){
            qaImpl.setOnQaVoiceReplyListener(this);
        }
        answerExpandMap = new HashMap<>();
    }

    /**
     * Optional input bar; while it is null, the only-me empty hint is not shown.
     */
    private QcInputBottomHolder mInputBottomHolder;

    public void setQcInputBottomHolder(QcInputBottomHolder holder) {
        mInputBottomHolder = holder;
        if (mInputBottomHolder != null) {
            mInputBottomHolder.setOnQaBottomListener(this);
        }
    }

    private QaSelfHolder mSelfHolder;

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
        lvChat.setAdapter(adapter);
        adapter.setOnQaAdapterListener(this);

        // The self holder reuses this panel's public_qa_my_ly view and gets no value. Its
        // value-dependent lookups come back here through setOnQaSelfListener.
        mSelfHolder = new QaSelfHolder(findViewById(R.id.public_qa_my_ly),null);
        mSelfHolder.setOnQaSelfListener(this);
    }

    @Override
    public void show(boolean bVisible) {
        rootView.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isLvBottom() {
        return getLvBottom();
    }

    /**
     * Packs the list and the "QALATEST" flag into a Message under the key BaseQaHolder.onMessage
     * reads. The code picks the branch there, for example 20004 for a pull refresh.
     */
    private void refreshMsg(int what, List<RtQaMsg> msgList, boolean bLatest) {
        Message message = new Message();
        message.obj = msgList;
        message.what = what;
        Bundle bundle = new Bundle();
        bundle.putBoolean("QALATEST", bLatest);
        message.setData(bundle);
        sendMessage(message);
    }
    @Override
    public void refreshMsg(List<RtQaMsg> msgList, boolean bLatest) {
        refreshMsg(20000, msgList, bLatest);
    }

    @Override
    public void onPullMsg(List<RtQaMsg> msgList, boolean bLatest) {
        refreshMsg(20004, msgList, bLatest);
    }

    @Override
    public void onLoadMsg(List<RtQaMsg> msgList, boolean bLatest) {
        refreshMsg(20005, msgList, bLatest);
    }

    @Override
    public void sendQaMsg(String content) {
        if (qaImpl != null) {
            qaImpl.sendQaMsg(content);
        }
    }

    @Override
    public void updateVoiceReplyValue() {
        // The adapter refresh goes through post, so callers on other threads reach the list only
        // through the posted task.
        post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void refresh() {
        // Queue work runs on ThreadPool, so the calling thread does not wait for it.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                QaMsgQueue.getIns().onMessageFresh();
            }
        });
    }

    @Override
    public void loadMore() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                QaMsgQueue.getIns().onMessageLoadMore();
            }
        });
    }

    /**
     * 刷新“只看我”的问答内容，列表为空时给出提示
     * @param msgList
     * @param bLatest
     */
    @Override
    public void refreshSelfMsg(final List<RtQaMsg> msgList, boolean bLatest) {
        // Only the empty hint is posted. The list itself goes to the self holder as code 20002
        // right away, so an empty list is still delivered.
        post(new Runnable() {
            @Override
            public void run() {
                if (msgList.size() <= 0) {
                    if (null != mInputBottomHolder) {
                        mInputBottomHolder.onlyMeMsg(getString(R.string.qa_only_me));
                    }
                }
            }
        });

        if(null != mSelfHolder){
            mSelfHolder.refreshMsg(20002, msgList, bLatest);
        }
    }

    /**
     * 刷新:处理所需信息:msgList、bLatest
     * @param msgList
     * @param bLatest
     */
    @Override
    public void onPullSelfMsg(List<RtQaMsg> msgList, boolean bLatest) {
        if(null != mSelfHolder){
            mSelfHolder.refreshMsg(20006, msgList, bLatest);
        }
    }

    /**
     * 加载更多:处理所需信息:msgList、bLatest
     * @param msgList
     * @param bLatest
     */
    @Override
    public void onLoadSelfMsg(List<RtQaMsg> msgList, boolean bLatest) {
        if(null != mSelfHolder){
            mSelfHolder.refreshMsg(20007, msgList, bLatest);
        }
    }

    /**
     * 查看我的问题:处理所需信息：self
     * @param isChecked
     */
    @Override
    public void querySelfMsg(boolean isChecked) {
        if(null != mSelfHolder){
            mSelfHolder.show(isChecked);
        }
        // Turning the toggle on fetches the latest own questions by user id off the calling
        // thread, and fetches nothing if the current user is unknown. Turning it off asks the
        // queue for the full list and resets the self list, both on the calling thread.
        if(isChecked) {
            final UserInfo self = RTLive.getIns().getSelf();
            if (self != null) {
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        QaMsgQueue.getIns().getSelfQaLatestMsg(self.getId());
                    }
                });
            }
        }else {
            QaMsgQueue.getIns().getMsgList();
            QaMsgQueue.getIns().resetSelfList();
        }
    }

    /**
     * 撤回后刷新“只看我”的问答列表:处理所需信息:msgList、bLatest
     * @param msgList
     * @param bLatest
     */
    @Override
    public void onCancelSelfMsg(List<RtQaMsg> msgList, boolean bLatest) {
        if(null != mSelfHolder){
            mSelfHolder.refreshMsg(20008, msgList, bLatest);
        }
    }

    /**
     * isSelf用于声明是否是self。
     * @param questionId
     * @param isSelf
     */
    @Override
    public void cancelQuestion(final String questionId, final boolean isSelf) {
        // isSelf is passed unchanged, so the queue knows which list the cancel came from.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                QaMsgQueue.getIns().cancelQaMsg(questionId,isSelf);
            }
        });
    }

    /**
     * 撤回
     * @param msgList
     * @param bLatest
     */
    @Override
    public void onCancelMsg(List<RtQaMsg> msgList, boolean bLatest) {
        refreshMsg(20001, msgList, bLatest);
    }

    @Override
    public byte getVoiceReplyVlaue(String questionId) {
        return qaImpl == null ? 0 : qaImpl.getVoiceReplyVlaue(questionId);
    }

    @Override
    public int getLvWidth() {
        return lvChat.getWidth();
    }

    @Override
    public boolean isAnswerExpand(String answerId) {
        // A missing key counts as collapsed; checking for null first avoids unboxing a null
        // Boolean.
        return answerExpandMap.get(answerId) == null ? false :answerExpandMap.get(answerId);
    }

    @Override
    public void setAnswerExpand(String answerId, boolean isExpand) {
        answerExpandMap.put(answerId,isExpand);
    }

    @Override
    public boolean isSelfLvBottom() {
        // False while no self holder exists.
        return mSelfHolder == null?false:mSelfHolder.getLvBottom();
    }

    @Override
    public void notifyView(int position,final int nHeight) {
        // Scrolls only when the changed row sits just above the last visible one, for example
        // position 8 with last visible position 9. After 200 ms the list scrolls by nHeight pixels
        // over 200 ms.
        if(position + 1 == lvChat.getLastVisiblePosition()){
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    lvChat.smoothScrollBy(nHeight, 200);
                }
            },200);
        }
    }
}
