package com.gensee.entity;

/**
 * A tip the local user asks to pay to another user (0 for the room). The amount is in fen.
 */
public class Reward {

    private int amount;
    private String comment;
    private long userId;
    private String userName;

    public Reward(int amount, String comment, long userId, String userName) {
        this.amount = amount;
        this.comment = comment;
        this.userId = userId;
        this.userName = userName;
    }

    public int getAmount() {
        return amount;
    }

    public String getComment() {
        return comment;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
