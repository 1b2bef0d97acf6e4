/*
 * Shows the host every question of the room and turns row actions and the input bar into Q&A calls
 * on the room SDK. QaPublishImpl pushes whole question lists, which are copied and then applied on
 * the UI thread. When the input bar's only-me switch is on, notifyData filters them to the user's
 * own questions. replyQuestionId links a row's reply tap to the next send: replyQuestion sets it,
 * and sendQaMsg uses it and clears it.
 */
package com.gensee.holder.qa;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.gensee.core.RTLive;
import com.gensee.holder.BaseHolder;
import com.gensee.holder.InputBottomHolder;
import com.gensee.holder.bottom.QcInputBottomHolder;
import com.gensee.holder.qa.impl.QaImpl;
import com.gensee.holder.qa.impl.QaPublishAdapter;
import com.gensee.holder.qa.impl.QaPublishImpl;
import com.gensee.qa.QaQuestion;
import com.gensee.room.RtSdk;
import com.gensee.routine.UserInfo;
import com.gensee.util.GenseeToast;
import com.gensee.view.xlistview.XListView;
import com.gensee.webcast.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's Q&A tab: every question of the room with its answers, with buttons to publish a
 * question to everyone (or take it back) and to answer it. The input bar asks a question, or,
 * after "reply" on a row, answers that question.
 */
public class QaPublishHolder extends BaseHolder implements QaPublishAdapter.OnQaPublishAdapterListener,
        QaPublishImpl.OnRefreshMsgListener, InputBottomHolder.OnQaBottomListener, QaImpl.OnQaVoiceReplyListener {

    private QaPublishImpl qaImpl;
    private XListView lvQa;
    private QaPublishAdapter adapter;
    private QcInputBottomHolder mInputBottomHolder;
    /**
     * The last full list from onRefreshMsg, replaced whole on the UI thread; notifyData filters a
     * new list from it and never changes it.
     */
    private List<QaQuestion> questions = new ArrayList<QaQuestion>();
    private boolean bOnlySelf;
    /** The question the next send answers; null: the next send asks. */
    private String replyQuestionId;

    public QaPublishHolder(View rootView, Object value) {
        super(rootView, value);
        qaImpl = (QaPublishImpl) value;
        // Without an impl no lists arrive here, asking does nothing and voice-reply values read 0.
        if (qaImpl != null) {
            qaImpl.setOnRefreshMsgListener(this);
            qaImpl.setOnQaVoiceReplyListener(this);
        }
    }

    public void setQcInputBottomHolder(QcInputBottomHolder holder) {
        mInputBottomHolder = holder;
        if (mInputBottomHolder != null) {
            mInputBottomHolder.setOnQaBottomListener(this);
        }
    }

    @Override
    protected void initData(Object value) {
    }

    @Override
    protected void initComp(Object value) {
        lvQa = (XListView) findViewById(R.id.chat_lv);
        // Every question is held in memory, so there is nothing to page.
        lvQa.setPullRefreshEnable(false);
        lvQa.setPullLoadEnable(false);
        adapter = new QaPublishAdapter();
        adapter.setOnQaPublishAdapterListener(this);
        lvQa.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onRefreshMsg(List<QaQuestion> questionList) {
        // The copy is made on the calling thread, so the posted runnable works on its own list
        // rather than the caller's.
        final List<QaQuestion> list = new ArrayList<QaQuestion>(questionList);
        post(new Runnable() {
            @Override
            public void run() {
                questions = list;
                notifyData();
            }
        });
    }

    private void notifyData() {
        // Read before the adapter changes. If the last visible row was within one of the end, the
        // list jumps to the end afterwards so new questions come into view; otherwise the scroll
        // position stays.
        boolean bottom = lvQa.getLastVisiblePosition() >= lvQa.getCount() - 2;
        List<QaQuestion> shown = questions;
        UserInfo self = RTLive.getIns().getSelf();
        if (bOnlySelf) {
            shown = new ArrayList<QaQuestion>();
            for (QaQuestion question : questions) {
                // With no self known, the only-me view stays empty.
                if (self != null && question.getLlQuestionOwnerId() == self.getId()) {
                    shown.add(question);
                }
            }
            // An empty only-me view puts the tip into the input bar instead.
            if (shown.isEmpty() && mInputBottomHolder != null) {
                mInputBottomHolder.onlyMeMsg(getString(R.string.qa_only_me));
            }
        }
        adapter.notifyData(shown);
        if (bottom) {
            lvQa.setSelection(adapter.getCount());
        }
    }

    @Override
    public void sendQaMsg(String content) {
        RtSdk rtSdk = RTLive.getIns().getRtSdk();
        // A pending reply serves one send only. It is cleared even when there is no SDK, so the
        // following send asks a new question.
        if (replyQuestionId != null) {
            if (rtSdk != null) {
                rtSdk.qaAddAnswer(replyQuestionId, content, null);
            }
            replyQuestionId = null;
        } else if (qaImpl != null) {
            qaImpl.sendQaMsg(content);
        }
    }

    @Override
    public void querySelfMsg(boolean bSelected) {
        bOnlySelf = bSelected;
        notifyData();
    }

    @Override
    public void publishQA(String questionId, boolean b) {
        RtSdk rtSdk = RTLive.getIns().getRtSdk();
        if (rtSdk != null) {
            rtSdk.qaPublish(questionId, b, null);
        }
    }

    @Override
    public void replyQuestion(String questionId) {
        // Kept even without an input bar, so the next send still answers this question.
        replyQuestionId = questionId;
        if (mInputBottomHolder != null) {
            String content = "";
            // There is no break, so if ids repeat the last match wins; with no match the prompt
            // quotes an empty text.
            for (QaQuestion question : questions) {
                if (questionId.equals(question.getStrQuestionId())) {
                    content = question.getStrQuestionContent();
                }
            }
            mInputBottomHolder.onlyMeMsg(String.format(getString(R.string.qa_reply_to), content));
        }
    }

    @Override
    public void onItemContentLongClick(View view, String content) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("qa", content));
            GenseeToast.showToast(getContext(), R.string.qa_copied);
        }
    }

    @Override
    public byte getVoiceReplyVlaue(String questionId) {
        return qaImpl == null ? 0 : qaImpl.getVoiceReplyVlaue(questionId);
    }

    @Override
    public void updateVoiceReplyValue() {
        post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void cancelQuestion(String qaId, boolean isOwner) {
        // Only redraws the rows with the current data; the question list itself is not changed
        // here.
        updateVoiceReplyValue();
    }
}
