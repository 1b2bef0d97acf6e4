/*
 * Sends one answer-card choice: the constructor fixes the type to TYPE_ANSWER, and toJson writes
 * the base fields before answerId.
 */
package com.gensee.event;

import org.json.JSONException;

/**
 * An answer given on an answer card.
 */
public class AnswerEvent extends EventTask {

    private String answerId;

    public AnswerEvent() {
        super(TYPE_ANSWER);
    }

    @Override
    public StringBuilder toJson(StringBuilder sb) throws JSONException {
        super.toJson(sb);
        putValue(sb, "answerId", answerId);
        return sb;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }
}
