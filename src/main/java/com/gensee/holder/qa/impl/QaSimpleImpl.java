/*
 * Turns the room's Q&A callbacks into RtQaMsg rows: a question becomes one row with empty answer
 * fields, and each answer becomes a row carrying its question. QaSharePerference marks each
 * question and answer id once it is shown, so repeated callbacks add nothing twice. Action 3
 * empties those marks and withdraws the question from QaMsgQueue. The join and settings callbacks
 * are only logged.
 */
package com.gensee.holder.qa.impl;

import com.gensee.callback.IQACallback;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.qa.QaAnswer;
import com.gensee.qa.QaQuestion;
import com.gensee.utils.GenseeLog;

import java.util.Calendar;
import java.util.List;

/**
 * Q&A callbacks of a room without the Q&A tab (the portrait room): questions and answers go into
 * QaMsgQueue once each, withdrawn questions come off it. No voice-reply tags, tips or input bar.
 */
public class QaSimpleImpl extends AbstractQaImpl implements IQACallback {
    private static final String TAG = "QaSimpleImpl";

    @Override
    public void onQaJoinConfirm(int result) {
        GenseeLog.d(TAG, "onQaJoinConfirm " + result);
    }

    @Override
    public void onQaSettingUpdate(boolean isAutoDispatchQuestion, boolean isAutoPublishQuestion, boolean isQAEnable) {
        GenseeLog.d(TAG, "onQaSettingUpdate enable = " + isQAEnable);
    }

    @Override
    public void onQaQuestion(QaQuestion qaQuestion, int action) {
        QaSharePerference pref = QaSharePerference.getIns();
        // There is no mark store until QaMsgQueue.initMsgDb has run; callbacks before that are
        // dropped.
        if (pref == null) {
            return;
        }
        switch (action) {
            case 0:
            case 1:
            case 2:
                String questionId = qaQuestion.getStrQuestionId();
                // A missing or empty mark counts as not yet shown; the id itself is written as the
                // mark.
                if (isEmpty(pref.getQuestionId(questionId))) {
                    pref.putQuestionId(questionId, questionId);
                    addMsg(newMsg(qaQuestion, null));
                }
                List<QaAnswer> answers = qaQuestion.getQaAnswerList();
                for (QaAnswer answer : answers) {
                    if (answer != null && isEmpty(pref.getAnswerId(answer.getStrAnswerId()))) {
                        pref.putAnswerId(answer.getStrAnswerId(), answer.getStrAnswerId());
                        addMsg(newMsg(qaQuestion, answer));
                    }
                }
                break;
            case 3:
                // Marks are emptied rather than removed, so if the question comes again it and its
                // answers are added anew.
                pref.putQuestionId(qaQuestion.getStrQuestionId(), "");
                for (QaAnswer answer : qaQuestion.getQaAnswerList()) {
                    if (answer != null) {
                        pref.putAnswerId(answer.getStrAnswerId(), "");
                    }
                }
                // This row carries the local time now, and addQaMsgList then drops rows of the
                // question stamped at or before it. Passing false removes every row, the question
                // included.
                RtQaMsg cancel = newMsg(qaQuestion, null);
                QaMsgQueue.getIns().addCancelMsg(cancel);
                QaMsgQueue.getIns().cancelQaMsg(qaQuestion.getStrQuestionId(), false);
                break;
            default:
                break;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static RtQaMsg newMsg(QaQuestion question, QaAnswer answer) {
        RtQaMsg msg = new RtQaMsg();
        msg.setQuestId(question.getStrQuestionId());
        msg.setQuestion(question.getStrQuestionContent());
        msg.setQuestOwnerId(question.getLlQuestionOwnerId());
        msg.setQuestOwnerName(question.getStrQuestionOwnerName());
        msg.setQuestTimgstamp(question.getDwQuestionTime());
        msg.setAnswerId(answer == null ? "" : answer.getStrAnswerId());
        msg.setAnswer(answer == null ? "" : answer.getStrAnswerContent());
        msg.setAnswerOwner(answer == null ? "" : answer.getStrAnswerOwnerName());
        msg.setAnswerTimestamp(answer == null ? 0 : answer.getDwAnswerTime());
        // The local receipt time, not the room's; the withdrawal check compares this value.
        msg.setTimestamp(Calendar.getInstance().getTimeInMillis());
        return msg;
    }
}
