/*
 * Carries one answer as read-only data with getters only. A new object reports empty strings for
 * the id, content and owner name, and zero for the owner id and the time; toString prints every
 * field for logs.
 */
package com.gensee.qa;

/**
 * One answer of a question; the engine fills it and adds it through
 * QaQuestion.setArrayQaAnswers.
 */
public class QaAnswer {
    private String strAnswerId = "";
    private String strAnswerContent = "";
    private String strAnswerOwnerName = "";
    private long llAnswerOwnerId;
    private long dwAnswerTime;

    public String getStrAnswerId() {
        return strAnswerId;
    }

    public String getStrAnswerContent() {
        return strAnswerContent;
    }

    public String getStrAnswerOwnerName() {
        return strAnswerOwnerName;
    }

    public long getLlAnswerOwnerId() {
        return llAnswerOwnerId;
    }

    public long getDwAnswerTime() {
        return dwAnswerTime;
    }

    @Override
    public String toString() {
        return "QaAnswer [strAnswerId=" + strAnswerId + ", strAnswerContent=" + strAnswerContent
                + ", strAnswerOwnerName=" + strAnswerOwnerName + ", llAnswerOwnerId=" + llAnswerOwnerId
                + ", dwAnswerTime=" + dwAnswerTime + "]";
    }
}
