package com.gensee.callback;

import com.gensee.qa.QaQuestion;

/**
 * Q&A events; the action of onQaQuestion is one of IRTEvent.IQAState.
 */
public interface IQACallback {
    void onQaJoinConfirm(int ret);

    void onQaQuestion(QaQuestion qaQuestion, int action);

    void onQaSettingUpdate(boolean isAutoDispatchQuestion, boolean isAutoPublishQuestion, boolean isQaEnable);
}
