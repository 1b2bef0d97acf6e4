package com.gensee.hongbao;

/**
 * One grab of a red envelope: who got how much (fen) and when.
 */
public class GrabInfo {
    private long userId;
    private String userName = "";
    private int money;
    private long time;

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getMoney() {
        return money;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "GrabInfo [userId=" + userId + ", userName=" + userName + ", money=" + money + ", time=" + time + "]";
    }
}
