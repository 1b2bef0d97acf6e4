/*
 * A flat mutable row: each field has a getter and a setter and no check, so a question-only row
 * keeps null answer fields and a 0 answer timestamp. Because one row carries at most one answer, a
 * question with several answers repeats its question fields on several rows that share questId.
 */
package com.gensee.entity.qa;

/**
 * One Q&A row: a question, or a question with one of its answers. The row id is its place in
 * the Q&A store; lists are paged by it.
 */
public class RtQaMsg {
    private long rowId;
    private String questId;
    private String question;
    /**
     * The asker has both an id and a name, while answerOwner holds only a name.
     */
    private long questOwnerId;
    private String questOwnerName;
    /**
     * Three times are kept: one for the question, one for the answer, and timestamp, when the row
     * arrived here; questTimgstamp keeps the spelling its getter and setter use.
     */
    private long questTimgstamp;
    private String answerId;
    private String answer;
    private String answerOwner;
    private long answerTimestamp;
    private long timestamp;

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public String getQuestId() {
        return questId;
    }

    public void setQuestId(String questId) {
        this.questId = questId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public long getQuestOwnerId() {
        return questOwnerId;
    }

    public void setQuestOwnerId(long questOwnerId) {
        this.questOwnerId = questOwnerId;
    }

    public String getQuestOwnerName() {
        return questOwnerName;
    }

    public void setQuestOwnerName(String questOwnerName) {
        this.questOwnerName = questOwnerName;
    }

    public long getQuestTimgstamp() {
        return questTimgstamp;
    }

    public void setQuestTimgstamp(long questTimgstamp) {
        this.questTimgstamp = questTimgstamp;
    }

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswerOwner() {
        return answerOwner;
    }

    public void setAnswerOwner(String answerOwner) {
        this.answerOwner = answerOwner;
    }

    public long getAnswerTimestamp() {
        return answerTimestamp;
    }

    public void setAnswerTimestamp(long answerTimestamp) {
        this.answerTimestamp = answerTimestamp;
    }

    /** When the row was received here, in milliseconds. */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Leaves out names and times; equals is not overridden, so two rows with the same questId and
     * answerId are still unequal to collections.
     */
    @Override
    public String toString() {
        return "RtQaMsg [rowId=" + rowId + ", questId=" + questId + ", question=" + question + ", questOwnerId="
                + questOwnerId + ", answerId=" + answerId + ", answer=" + answer + "]";
    }
}
