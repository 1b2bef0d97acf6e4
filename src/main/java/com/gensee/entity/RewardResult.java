/*
 * A mutable bean the parser fills field by field through its setters; nothing is checked, so unset
 * fields keep null or 0. Amounts and totals are long counts of fen, e.g. a tip of 5 yuan is amount
 * 500.
 */
package com.gensee.entity;

/**
 * A tip or red-packet broadcast as parsed by RedbagTipParse. Amounts are in fen.
 */
public class RewardResult {

    /**
     * "tip" or "hongbao", the type of the broadmessage node.
     */
    private String msgType;
    private String id;
    private long amount;
    private long total;
    private long time;
    private long userId;
    private String name;
    /**
     * The receiver is kept twice: receiverId as a number with a getter, receiver as a name that
     * has only a setter.
     */
    private long receiverId;
    private String receiver;
    /**
     * hongbaoType is a single byte, stored as given with no range check.
     */
    private byte hongbaoType;
    private String step;
    private int duration;
    private String comment;

    /**
     * msgType has only this setter; its value is read back only through toString.
     */
    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(long receiverId) {
        this.receiverId = receiverId;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setHongbaoType(byte hongbaoType) {
        this.hongbaoType = hongbaoType;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Prints only msgType, id, amount, total, userId and name; receiver, time, comment and the
     * red-packet fields stay out of log lines.
     */
    @Override
    public String toString() {
        return "RewardResult [msgType=" + msgType + ", id=" + id + ", amount=" + amount
                + ", total=" + total + ", userId=" + userId + ", name=" + name + "]";
    }
}
