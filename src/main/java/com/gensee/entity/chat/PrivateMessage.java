package com.gensee.entity.chat;

/**
 * A line between two users; the receiver's name is kept for the row title.
 */
public class PrivateMessage extends AbsChatMessage {
    private String receiveName;

    public String getReceiveName() {
        return receiveName;
    }

    public void setReceiveName(String receiveName) {
        this.receiveName = receiveName;
    }
}
