/*
 * Holds one red envelope as read-only values; its strings start as "" rather than null.
 */
package com.gensee.hongbao;

/**
 * A red envelope sent in the room. Money is in fen (1/100 yuan).
 */
public class HongbaoInfo {
    private String id = "";
    private long userId;
    private String userName = "";
    private String wishes = "";
    /**
     * totalMoney has no getter, so toString is the only place it is read.
     */
    private int totalMoney;
    private int count;
    private int remainCount;
    /** 0 random amounts, 1 equal amounts. */
    private int type;
    private long time;

    public String getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getWishes() {
        return wishes;
    }

    public int getCount() {
        return count;
    }

    public int getRemainCount() {
        return remainCount;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        // Lists every field, totalMoney included, so a log line shows the whole envelope.
        return "HongbaoInfo [id=" + id + ", userId=" + userId + ", userName=" + userName + ", wishes=" + wishes
                + ", totalMoney=" + totalMoney + ", count=" + count + ", remainCount=" + remainCount
                + ", type=" + type + ", time=" + time + "]";
    }
}
