/*
 * Sends a paper result as an event of type TYPE_PAPER; toJson appends the base fields first, then
 * paperId and the two counts.
 */
package com.gensee.event;

import org.json.JSONException;

/**
 * Result of a paper: its id, the number of right answers and the number of questions.
 */
public class VoteEvent extends EventTask {

    private String paperId;
    private int answerNumber;
    private int topicTotal;

    public VoteEvent() {
        super(TYPE_PAPER);
    }

    @Override
    public StringBuilder toJson(StringBuilder sb) throws JSONException {
        super.toJson(sb);
        putValue(sb, "paperId", paperId);
        // Counts go out as text, e.g. 4 right of 5 questions gives answerNumber "4" and topicTotal
        // "5".
        putValue(sb, "answerNumber", String.valueOf(answerNumber));
        putValue(sb, "topicTotal", String.valueOf(topicTotal));
        return sb;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public void setAnswerNumber(int answerNumber) {
        this.answerNumber = answerNumber;
    }

    public void setTopicTotal(int topicTotal) {
        this.topicTotal = topicTotal;
    }
}
