package com.gensee.entity.chat;

/**
 * One chat line. The row id is the message's place in the chat store; lists are paged by it.
 */
public abstract class AbsChatMessage {
    private long rowId;
    private long sendUserId;
    private String sendUserName;
    private long receiveUserId;
    private String text;
    private String rich;
    private long time;

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public long getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(long sendUserId) {
        this.sendUserId = sendUserId;
    }

    public String getSendUserName() {
        return sendUserName;
    }

    public void setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
    }

    public long getReceiveUserId() {
        return receiveUserId;
    }

    public void setReceiveUserId(long receiveUserId) {
        this.receiveUserId = receiveUserId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** The text with its expression keys, as shown by MyTextViewEx. */
    public String getRich() {
        return rich;
    }

    public void setRich(String rich) {
        this.rich = rich;
    }

    /** Milliseconds since the epoch. */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [rowId=" + rowId + ", sendUserId=" + sendUserId + ", sendUserName="
                + sendUserName + ", receiveUserId=" + receiveUserId + ", rich=" + rich + ", time=" + time + "]";
    }
}
