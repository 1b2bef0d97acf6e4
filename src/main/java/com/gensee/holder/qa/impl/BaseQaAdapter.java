/*
 * Base adapter holding an optional OnQaAdapterListener, through which subclasses can ask the host
 * for answer expansion state, list width, view refresh and a voice-reply flag byte per question.
 */
package com.gensee.holder.qa.impl;

import com.gensee.adapter.AbstractAdapter;

public abstract class BaseQaAdapter extends AbstractAdapter {

    protected OnQaAdapterListener onQaAdapterListener;

    public void setOnQaAdapterListener(OnQaAdapterListener onQaAdapterListener) {
        this.onQaAdapterListener = onQaAdapterListener;
    }

    public interface OnQaAdapterListener {
        boolean isAnswerExpand(String questionId);
        void setAnswerExpand(String questionId, boolean expand);
        int getLvWidth();
        void notifyView(int position, int expandHeight);
        byte getVoiceReplyVlaue(String questionId);
    }
}
