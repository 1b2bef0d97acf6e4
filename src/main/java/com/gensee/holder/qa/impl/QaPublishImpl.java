/*
 * Keeps a list of Q&A questions in step with question events. Each accepted event adds the
 * question or replaces an equal one in place, hands the live list to onRefreshMsg, and, for the
 * current user's own questions, reports each answer owner's name to onQaMsgBottomListener.
 */
package com.gensee.holder.qa.impl;

import com.gensee.core.RTLive;
import com.gensee.qa.QaAnswer;
import com.gensee.qa.QaQuestion;
import com.gensee.routine.UserInfo;
import com.gensee.utils.GenseeLog;

import java.util.List;
import java.util.Vector;

public class QaPublishImpl extends QaImpl {
    private static final String TAG = "QaPublishImpl";
    /**
     * Vector synchronizes each single call; the same list object is handed to the refresh
     * listener.
     */
    public List<QaQuestion> qaQuestions = new Vector<QaQuestion>();
    private OnRefreshMsgListener onRefreshMsgListener;
    public void setOnRefreshMsgListener(OnRefreshMsgListener onRefreshMsgListener) {
        this.onRefreshMsgListener = onRefreshMsgListener;
    }

    @Override
    public void onQaQuestion(QaQuestion qaQuestion, int i) {
        GenseeLog.i(TAG, "onQaQuestion state:" + i + " time = " + qaQuestion.getDwQuestionTime());
        // Only states 0 to 3 are handled, and nothing is stored while there is no current user.
        if (i == 1 || i == 2 || i == 0 || i == 3) {
            UserInfo currentUser = RTLive.getIns().getSelf();
            if(currentUser == null){
                return;
            }
            int index = qaQuestions.indexOf(qaQuestion);
            if (index == -1) {
                qaQuestions.add(qaQuestion);
            } else {
                // Inserting at index pushes the old element to index + 1, which is then removed,
                // so the question keeps its position.
                qaQuestions.add(index, qaQuestion);
                qaQuestions.remove(index + 1);
            }
            if (onRefreshMsgListener != null) {
                onRefreshMsgListener.onRefreshMsg(qaQuestions);
            }

            List<QaAnswer> qaAnswerList = qaQuestion.getQaAnswerList();
            for (QaAnswer qaAnswer : qaAnswerList) {
                //如果是自己提问
                if (qaAnswer != null && currentUser!= null &&  currentUser.getId() == qaQuestion.getLlQuestionOwnerId() && onQaMsgBottomListener != null && qaAnswer != null ) {
                    onQaMsgBottomListener.onQaReplaySelf(qaAnswer.getStrAnswerOwnerName());
                }
            }
        }
    }

    public interface OnRefreshMsgListener{
        void onRefreshMsg(List<QaQuestion> questionList);
    }
}
