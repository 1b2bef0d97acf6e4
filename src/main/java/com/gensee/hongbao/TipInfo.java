package com.gensee.hongbao;

/**
 * One entry of the tip top list: who tipped how much (fen) in total.
 */
public class TipInfo {
    private long userId;
    private String userName = "";
    private int amount;

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return "TipInfo [userId=" + userId + ", userName=" + userName + ", amount=" + amount + "]";
    }
}
